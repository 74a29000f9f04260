/*
 * Parses a white balance reply in "R-B" form, checks that each gain lies in 0 to 1023, and writes
 * the red gain, the blue gain and a packed value holding both to three parameters.
 */
package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

public class RedBlueGainResponseHandler extends CanonBaseResponseHandler {

  private static final int MIN_GAIN = 0;
    private static final int MAX_GAIN = 1023;
    private static final int GAIN_BITS = 10;
    /**
     * The mask is 1023, the low ten bits, matching MAX_GAIN so a checked gain fits its field
     * unchanged.
     */
    private static final int GAIN_MASK = (1 << GAIN_BITS) - 1;

    private final String redGainOid;
    private final String blueGainOid;

    public RedBlueGainResponseHandler(String combinedGainOid, String redGainOid,
            String blueGainOid) {
        super(combinedGainOid);
        this.redGainOid = redGainOid;
        this.blueGainOid = blueGainOid;
    }

    @Override
    protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
      // A signed value such as "-5-10" splits into three parts and fails the length check, so
      // negative gains never reach parseGain.
      String[] values = data.split("-");
         if (values.length != 2) {
             throw new MessageHandlerException(
                     "Expected white balance gain data in R-B format but received '" + data + "'.");
         }

         int redGain = parseGain(values[0].trim(), "red", data);
         int blueGain = parseGain(values[1].trim(), "blue", data);
         // Red fills bits 10 to 19 and blue bits 0 to 9; for "512-256" the result is (512 << 10) +
         // 256 = 524544.
         int combinedGain = (blueGain & GAIN_MASK) + ((redGain & GAIN_MASK) << GAIN_BITS);

         // Both gains are parsed before any update, so a bad blue value leaves all three
         // parameters untouched.
         device.updateCameraParam(redGainOid, redGain);
         device.updateCameraParam(blueGainOid, blueGain);
         device.updateCameraParam(getParamOid(), combinedGain);
    }

  private int parseGain(String rawValue, String label, String data) throws MessageHandlerException {
    try {
      int gain = Integer.parseInt(rawValue);
      if (gain < MIN_GAIN || gain > MAX_GAIN) {
        throw new MessageHandlerException("White balance " + label + " gain '" + gain
            + "' is out of range in '" + data + "'.");
      }
      return gain;
    } catch (NumberFormatException ex) {
      throw new MessageHandlerException(
          "Failed to parse white balance " + label + " gain from '" + data + "'.", ex);
    }
  }
}
