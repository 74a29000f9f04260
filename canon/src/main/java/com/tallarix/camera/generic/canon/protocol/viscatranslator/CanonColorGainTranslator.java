package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting VISCA color gain (red or blue) values to Canon API R/B Color Gains.
 */
public class CanonColorGainTranslator extends GatewayNoChangeTranslator {

	/**
	 * Both maxima must be nonzero because each direction divides by one of them. Their product
	 * must also fit in an int.
	 */
	private final int viscaMax;
	private final int canonMax;
	
    /**
     * Instantiates a new color gain translator scaling between the VISCA and Canon ranges.
     *
     * @param viscaMax the maximum VISCA color gain value
     * @param canonMax the maximum Canon color gain value
     */
	public CanonColorGainTranslator(int viscaMax, int canonMax) {
		this.viscaMax = viscaMax;
		this.canonMax = canonMax;
	}

	
    /**
     * Param translator to convert a value requested by the VISCA device for the Viper
     * device, to the corresponding value used by the Canon camera device.
     * @param deviceParamOid the device parameter OID
     * @param requestedValue the value requested by the controlling VISCA device
     * @return the value used by the Canon camera device
     */
    @Override
    public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
        if (!(requestedValue instanceof Integer)) {
	        throw new IllegalArgumentException("Invalid requested value for color gain for " +
				deviceParamOid + " at VISCA gateway for Canon camera");
        }
        
        // The input is clamped to 0..viscaMax before scaling, so out-of-range requests reach the
        // ends of the Canon range.
        int reqVal = (int)requestedValue;
        if (reqVal < 0) {
        		reqVal = 0;
        } else if (reqVal > viscaMax) {
        		reqVal = viscaMax;
        }

        // Integer division truncates. Example with viscaMax 255 and canonMax 100: 128 gives 50,
        // and 50 converts back to 127. A round trip can drift by one step.
        return (reqVal * canonMax) / viscaMax;
    }

    /**
     * Param translator to convert a value reported by the Canon camera device for the
     * Viper device, to the corresponding value used by the VISCA device.
     * @param deviceParamOid the device parameter OID
     * @param reportedValue the value reported by the Canon camera device
     * @return the value used by the VISCA device (can return null for unset param)
     */
    @Override
    public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
        if (!(reportedValue instanceof Integer)) {
	        throw new IllegalArgumentException("Invalid reported value for color gain for " +
				deviceParamOid + " at VISCA gateway for Canon camera");
        }
        
        int repVal = (int)reportedValue;
        // The reported value is clamped to 0..canonMax before scaling back.
        if (repVal < 0) {
        		repVal = 0;
        } else if (repVal > canonMax) {
        		repVal = canonMax;
        }

        return (repVal * viscaMax) / canonMax;
    }
}
