package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

/**
* Command adapter for the Red and Blue gain command.
* The red gain is taken from the bits above {@code wbGainBits} and the blue gain from the
* lowest bits of the combined UI value; both are masked with {@code wbGainMask}.
* The API value is a single string "red-blue".
* 
*/
public class RedBlueGainCommandAdapter extends BaseCommandAdapter {
  private final int wbGainBits;
  private final int wbGainMask;

  /**
   * Create a RedBlueGainCommandAdapter with the given camera setting
   * and a certain number of bits for the gain.
   *
   * @param camSetting The URL for the camera API path
   * @param wbGainBits The number of bits for the WB gain
   * @param wbGainMask The mask for the WB gain
   */
  public RedBlueGainCommandAdapter(String camSetting, int wbGainBits, int wbGainMask) {
    super(camSetting);
    this.wbGainBits = wbGainBits;
    this.wbGainMask = wbGainMask;
  }

  /**
  * Get the API values corresponding to the UI values.
  * 
  * @param uiValue The UI value to be converted into the Canon API value.
  * @return Red and Blue WB Gains as a string separated by a "-".
  */
  @Override
  public String[] getApiValues(Object uiValue) {
    // uiValue must be a Number, or this throws ClassCastException. Any fraction is dropped before
    // splitting.
    int combinedGain = ((Number) uiValue).intValue();
    int redGain = getRedGainFromCombinedWbGain(combinedGain);
    int blueGain = getBlueGainFromCombinedWbGain(combinedGain);
    // Example with wbGainBits 16 and wbGainMask 0xFFFF: 0x00640032 gives red 100 and blue 50, sent
    // as the single value "100-50".
    return new String[]{redGain + "-" + blueGain};
  }

  /**
  * Get the command type of the Canon camera command.
  * 
  * @return The command type of the Canon camera command.
  */
  @Override
  public CanonCommandType getCommandType() {
    // Always Control, whatever type the base class holds.
    return CanonCommandType.Control;
  }

  /**
  * Get the blue gain from the combined WB gain.
  *
  * @param combinedWbGain The combined White Balance gain.
  * @return The blue gain.
  */
  private int getBlueGainFromCombinedWbGain(int combinedWbGain) {
    return combinedWbGain & wbGainMask;
  }

  /**
  * Get the red gain from the combined WB gain.
  *
  * @param combinedWbGain The combined White Balance gain.
  * @return The red gain.
  */
  private int getRedGainFromCombinedWbGain(int combinedWbGain) {
    // The unsigned shift fills with zeros, so a negative combined value carries no sign bits into
    // red. The mask trims any bits above the red field.
    return (combinedWbGain >>> wbGainBits) & wbGainMask;
  }
}
