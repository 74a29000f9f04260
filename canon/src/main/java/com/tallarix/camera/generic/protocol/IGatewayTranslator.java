package com.tallarix.camera.generic.protocol;

/**
 * Converts one param's values between a gateway (e.g. VISCA) and the device.
 */
public interface IGatewayTranslator {

    /**
     * @return the device value for a value requested through the gateway, or null when the
     *         param is not to be set
     */
    Object convertValueForDevice(String deviceParamOid, Object requestedValue);

    /**
     * @return the gateway value for a value the device reported
     */
    Object convertValueFromDevice(String deviceParamOid, Object reportedValue);
}
