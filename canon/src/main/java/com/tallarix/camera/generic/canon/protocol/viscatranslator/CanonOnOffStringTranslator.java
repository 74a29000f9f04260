package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting Canon CAP param string values "On", "Off" etc. to VISCA Int32 values of 2 or 3.
 */
public class CanonOnOffStringTranslator extends GatewayNoChangeTranslator {

    /** The string for the 'Off' value */
    private final String offValue;
    
    /** The string for the 'On' value */
    private final String onValue;
    
    /**
     * Instantiates a new canon on off string translator.
     *
     * @param offValue the 'Off' value
     * @param onValue the 'On' value
     */
    public CanonOnOffStringTranslator(String offValue, String onValue) {
        // Both strings must be non-null, because the reverse conversion calls equals on them.
        this.offValue = offValue;
        this.onValue = onValue;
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
	        throw new IllegalArgumentException("Invalid requested value for " + deviceParamOid + " at VISCA gateway for Canon camera");
        }
        
        int reqVal = (int)requestedValue;
        // Only 2 (on) and 3 (off) are accepted. Any other integer gives null instead of an
        // exception.
        if (reqVal == 2) {        // on
        	 	return onValue;
        }
        
        if (reqVal == 3) {        // off
        	 	return offValue;
        }
		
		// bad on/off value...
		return null;        // return null to cause "param not set" status, instead of exception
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
        if (!(reportedValue instanceof String)) {
	        throw new IllegalArgumentException("Invalid reported value for " + deviceParamOid + " at VISCA gateway for Canon camera");
        }
        
		// first try for On match
        String repVal = (String)reportedValue;
		// Matching is exact and case-sensitive. The on value is checked first, so if both strings
		// are equal the result is 2.
		if (onValue.equals(repVal)) {
	    		return 2;        // map value to "on" value (2)
		}
		
		// test for off
		if (offValue.equals(repVal)) {
			return 3;        // map value to "off" value (3)
		}

		// bad on/off value...
		return null;        // return null to cause "param not set" status
	}
}
