package com.tallarix.camera.generic.protocol.translator;

/**
 * Gateway translator for a gateway OID that maps to a device param with another OID. The values
 * pass through unchanged unless a subclass converts them.
 */
public class GatewayOidTranslator extends GatewayNoChangeTranslator {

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

    @Override
    public String toString() {
        return gatewayOid + " -> " + deviceOid;
    }
}
