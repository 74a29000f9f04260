package com.tallarix.camera.generic.protocol.translator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;

/**
 * Gateway translator for a gateway OID that maps to a device param with another OID. The values
 * pass through unchanged unless a subclass converts them.
 */
public class GatewayOidTranslator implements IGatewayTranslator {

    private final String gatewayOid;
    private final String deviceOid;

    /**
     * @param gatewayOid the OID the gateway uses
     * @param deviceOid the OID of the device param it stands for
     */
    public GatewayOidTranslator(String gatewayOid, String deviceOid) {
        this.gatewayOid = gatewayOid;
        this.deviceOid = deviceOid;
    }

    /**
     * @return the requested value unchanged
     */
    @Override
    public Object convertValueForDevice(String deviceParamOid, Object requestedValue) {
        return requestedValue;
    }

    /**
     * @return the reported value unchanged
     */
    @Override
    public Object convertValueFromDevice(String deviceParamOid, Object reportedValue) {
        return reportedValue;
    }

    @Override
    public String toString() {
        return gatewayOid + " -> " + deviceOid;
    }
}
