package com.tallarix.camera.generic.protocol;

/**
 * Looks up the translator for a gateway OID.
 */
public interface IGatewayTranslatorMap {

    /**
     * @return the OID's translator; unmapped OIDs get a pass-through translator
     */
    IGatewayTranslator getTranslator(String gatewayOid);
}
