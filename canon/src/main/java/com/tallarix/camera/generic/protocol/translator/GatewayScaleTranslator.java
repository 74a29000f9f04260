package com.tallarix.camera.generic.protocol.translator;

/**
 * Gateway translator that scales an integer value: the gateway's value times the scale gives the
 * device's value, and the device's value divided by the scale (truncated) gives the gateway's.
 */
public class GatewayScaleTranslator extends GatewayOidTranslator {

    private final int scale;
    private final boolean signed;

    /**
     * @param gatewayOid the OID the gateway uses
     * @param deviceOid the OID of the device param
     * @param scale the factor from gateway values to device values, not zero
     * @param signed true when negative values are allowed; otherwise they become 0
     */
    public GatewayScaleTranslator(String gatewayOid, String deviceOid, int scale, boolean signed) {
        super(gatewayOid, deviceOid);
        this.scale = scale;
        this.signed = signed;
    }

    @Override
    public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
        return limitSign(toInt(deviceParamOid, requestedValue) * scale);
    }

    @Override
    public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
        return limitSign(toInt(deviceParamOid, reportedValue) / scale);
    }

    private int limitSign(int value) {
        return signed ? value : Math.max(value, 0);
    }

    private static int toInt(String deviceParamOid, Object value) {
        if (!(value instanceof Integer)) {
            throw new IllegalArgumentException("Value for " + deviceParamOid + " must be an integer: " + value);
        }
        return (Integer) value;
    }
}
