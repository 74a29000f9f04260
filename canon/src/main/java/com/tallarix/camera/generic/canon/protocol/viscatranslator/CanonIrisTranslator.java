package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting VISCA INT32 iris values to Canon CAP iris Values.
 * This does conversion via table lookup.  Translator for Canon generic gateway only.
 */
public class CanonIrisTranslator extends GatewayNoChangeTranslator {

    /**
     * The table descends. Entry i belongs to VISCA iris position i + 5.
     */
    private final int[] viscaToCanonConversions =
                    { 1100, 1000,  950,  870, 800, 730, 670, 620, 560, 520, 480, 440, 400, 370,
                       340,  320,  280 };
    
    /** Iris position on VISCA camera for the first table entry */
    private final int viscaIrisPosOffset = 5;
        	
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
	        throw new IllegalArgumentException("Invalid requested value for iris at VISCA gateway for Canon camera");
        }
        
        int reqVal = (int)requestedValue;

        // Example: position 5 gives 1100 and position 21 gives 280. Positions below 5 clamp to
        // 1100, and positions above 21 clamp to 280.
        int reqIndex = reqVal - viscaIrisPosOffset;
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
	        throw new IllegalArgumentException("Invalid reported value for iris at VISCA gateway for Canon camera");
        }
        
        int repVal = (int)reportedValue;
        
        // Because the table descends, the first entry at or below the reported value is taken.
        // Example: 900 matches 870 at index 3, giving position 8. A value of 1100 or more gives 5.
        for (int idx = 0; idx < viscaToCanonConversions.length; idx++) {
    			int val = viscaToCanonConversions[idx];
    			if (val <= repVal) {
    				return idx + viscaIrisPosOffset;
    			}
        }
        
        // Values below 280 map to the last position, 21.
        return viscaIrisPosOffset + viscaToCanonConversions.length - 1;
    }
}
