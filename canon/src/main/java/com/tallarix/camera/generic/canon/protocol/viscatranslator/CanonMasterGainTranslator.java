package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting VISCA INT32 Master gain values to Canon CAP gain Values.
 * This does conversion from native gain position (0-12) via table lookup.
 * Translator for Canon generic gateway only.
 */
public class CanonMasterGainTranslator extends GatewayNoChangeTranslator {
        
        /**
         * The table ascends, and the index equals the VISCA gain position (0..12) because the
         * offset is 0.
         */
        private final int[] viscaToCanonConversions =
                { -60, -30, 0, 30, 65, 100, 135, 165, 195, 225, 260, 295, 330 };

        /** Gain position on VISCA camera for the first table entry */
        private final int viscaGainPosOffset = 0;
        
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
	        throw new IllegalArgumentException("Invalid requested value for master gain at VISCA gateway for Canon camera");
        }
        
        int reqVal = (int)requestedValue;
        
        // Example: position 4 gives 65. Negative positions clamp to -60, and positions above 12
        // clamp to 330.
        int reqIndex = reqVal - viscaGainPosOffset;
        if (reqIndex < 0) {
	        	reqIndex = 0;
        } else if (reqIndex >= viscaToCanonConversions.length) {
	        	reqIndex = viscaToCanonConversions.length - 1;
        }
        return viscaToCanonConversions[reqIndex];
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
	        throw new IllegalArgumentException("Invalid reported value for master gain at VISCA gateway for Canon camera");
        }
        
        int repVal = (int)reportedValue;
        
        // The first entry at or above the reported value is taken, rounding up to the next gain
        // step. Example: 40 matches 65, giving position 4. A value of -60 or below gives 0.
        for (int idx = 0; idx < viscaToCanonConversions.length; idx++) {
	    		int val = viscaToCanonConversions[idx];
	    		if (val >= repVal) {
	    			return idx + viscaGainPosOffset;
	    		}
        }
        
        // Values above 330 map to the top position, 12.
        return viscaGainPosOffset + viscaToCanonConversions.length - 1;
    }
}
