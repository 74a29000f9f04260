package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting VISCA integer shutter values to Canon CAP shutter values.
 * This does conversion via table lookup.  Translator for Canon generic gateway only.
 */
public class CanonShutterTranslator extends GatewayNoChangeTranslator {

        /**
         * The table ascends. Entry i belongs to VISCA shutter position i + 1.
         */
        private final int[] viscaToCanonConversions =
                {   60,   75,   90,  100,  120,  150,  180,  210, 250, 300, 360, 420, 500,
                   600,  720,  840, 1000, 1200, 1400, 1700, 2000 };
        
        /** Shutter position on VISCA camera for the first table entry */
        private final int viscaShutterPosOffset = 1;
        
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
	        throw new IllegalArgumentException("Invalid requested value for shutter at VISCA gateway for Canon camera");
        }
        
        int reqVal = (int)requestedValue;
 
        // Example: position 1 gives 60 and position 21 gives 2000. Positions of 0 or below clamp
        // to 60, and positions above 21 clamp to 2000.
        int reqIndex = reqVal - viscaShutterPosOffset;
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
	        throw new IllegalArgumentException("Invalid reported value for shutter at VISCA gateway for Canon camera");
        }

        int repVal = (int)reportedValue;
        // table is ascending, so take the first entry at or above the reported value
        for (int idx = 0; idx < viscaToCanonConversions.length; idx++) {
	    		int val = viscaToCanonConversions[idx];
	    		if (val >= repVal) {
	    			// Example: a reported 110 matches 120 at index 4, giving position 5.
	    			return idx + viscaShutterPosOffset;
	    		}
        }
        
        // Values above 2000 map to the top position, 21.
        return viscaShutterPosOffset + viscaToCanonConversions.length - 1;
    }
}
