package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

/**
 * Translator for converting VISCA pan/tilt velocity (signed 8-bit) values to Canon signed 16-bit velocity values.
 */
public class CanonPanTiltVelTranslator extends GatewayNoChangeTranslator {

	/** Scale factor to be used when scaling VISCA pan/tilt velocity value to Canon API pan/tilt velocity value. */
	private final int velScaleFactor;
	
	/**
     * Instantiates a new canon pan/tilt velocity translator.
     *
	 * @param velScaleFactor the scale factor to be used when scaling VISCA pan/tilt velocity value to Canon API
	 * pan/tilt velocity value.
	 */
	public CanonPanTiltVelTranslator(int velScaleFactor) {
		// The factor must be nonzero, because the reverse conversion divides by it.
		this.velScaleFactor = velScaleFactor;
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
			throw new IllegalArgumentException("Request to convert value for device param " + 
				deviceParamOid + " failed - requested value must be an integer");
    		}
    		
		int viscaCombinedValue = (Integer)requestedValue;
		// The value is unpacked with the VISCA helper and, after scaling, repacked with the Canon
		// helper. The two combined formats are not interchangeable.
		int viscaPanValue = GenericProtocolAdapter.getPanFromCombinedVel(viscaCombinedValue);
		int viscaTiltValue = GenericProtocolAdapter.getTiltFromCombinedVel(viscaCombinedValue);
			
		// Scaling happens before clamping. Example with factor 300: pan -128 gives -38400, which
		// is clamped to -32768.
		int canonPanValue = clampToSigned16(viscaPanValue * velScaleFactor);
		int canonTiltValue = clampToSigned16(viscaTiltValue * velScaleFactor);	  

  		return CanonXcProtocolAdapter.packCombinedVelFromPanTilt(canonPanValue, canonTiltValue);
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
			throw new IllegalArgumentException("Request to convert value from device param " + 
				deviceParamOid + " failed - reported value must be an integer");
		}
		
		int canonCombinedValue = (Integer)reportedValue;
		// The Canon combined value must be unpacked with the Canon helper, to match the packing in
		// convertValueForDevice.
		int canonPanValue = CanonXcProtocolAdapter.unpackPanFromCombinedVel(canonCombinedValue);
		int canonTiltValue = CanonXcProtocolAdapter.unpackTiltFromCombinedVel(canonCombinedValue);
		
        // Division truncates toward zero. Example with factor 100: 150 and -150 become 1 and -1,
        // and 50 becomes 0 (stop). Results are clamped to -128..127.
        int viscaPanValue = clampToSigned8(canonPanValue / velScaleFactor);
        int viscaTiltValue = clampToSigned8(canonTiltValue / velScaleFactor);
        
        return (short)GenericProtocolAdapter.getCombinedVelFromPanTilt(viscaPanValue, viscaTiltValue);
    }

    /**
     * Clamps the specified int value to a signed 16-bit values.
     *
     * @param value the value to clamp
     * @return the clamped value
     */
    private static int clampToSigned16(int value) {
        return Math.clamp(value, Short.MIN_VALUE, Short.MAX_VALUE);
    }

    /**
     * Clamps the specified int value to a signed 8-bit values.
     *
     * @param value the value to clamp
     * @return the clamped value
     */
    private static int clampToSigned8(int value) {
        return Math.clamp(value, Byte.MIN_VALUE, Byte.MAX_VALUE);
    }
}
