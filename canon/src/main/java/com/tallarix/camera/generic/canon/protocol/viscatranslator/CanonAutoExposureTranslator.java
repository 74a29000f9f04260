package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayOidTranslator;

/**
 * Translator for converting VISCA INT32 expoAuto values to Canon CAP expoAuto Values.
 * Translator for Canon generic gateway only.  Special handling for auto exposure mode
 * value, as it is being converted between different datatypes from VISCA int32 param
 * to Canon API string value.
 */
public class CanonAutoExposureTranslator extends GatewayOidTranslator {

    /**
     * Instantiates a new auto exposure translator.
     */
    public CanonAutoExposureTranslator() {
        super("paintbox.autoexposure.mode", "paintbox.iris.auto_on");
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
	        throw new IllegalArgumentException("Invalid requested value for auto exposure at VISCA gateway for Canon camera");
        }
        
        Integer reqVal = (Integer)requestedValue;
        
        // Three VISCA values all map to "manual". The reverse maps every manual-like mode to 3, so
        // a request of 10 or 11 reads back as 3.
        if ((reqVal == 3) || (reqVal == 11) || (reqVal == 10)) {        // manual
        	 	return "manual";
        }
        
        // Only 0 maps to "auto".
        if (reqVal == 0) {        // auto
        	 	return "auto";
        }
		
		// bad auto exposure value...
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
	        throw new IllegalArgumentException("Invalid reported value for auto exposure at VISCA gateway for Canon camera");
        }
        
		// first try for aperture, shutter priority (manual)
        String repVal = (String)reportedValue;
		// "tv" and "av" are reported as VISCA manual (3) because the VISCA side offers no separate
		// value for them.
		if ("manual".equals(repVal) || "tv".equals(repVal) || "av".equals(repVal)) {
	    		return 3;        // map to VISCA manual value
		}
		
		// Unknown strings give null.
		if ("auto".equals(repVal)) {
    			return 0;
		}

		// bad iris auto on value...
		return null;        // return null to cause "param not set" status
	}
}
