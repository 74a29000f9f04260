package com.tallarix.camera.generic.protocol.translator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;

/**
 * Gateway translator that passes values through unchanged in both directions.
 */
public class GatewayNoChangeTranslator implements IGatewayTranslator {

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
}
