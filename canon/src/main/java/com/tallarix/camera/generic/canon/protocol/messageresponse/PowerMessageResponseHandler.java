package com.tallarix.camera.generic.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.messageresponse.CanonStrResponseHandler;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;

/**
 * Handler for Canon API power message.  In addition to the normal param update,
 * the power mode in the camera model is updated.
 */
public class PowerMessageResponseHandler extends CanonStrResponseHandler {

    /**
     * Instantiates a new power message response handler.
     *
     * @param paramOid the param oid
     */
    public PowerMessageResponseHandler(String paramOid) {
        super(paramOid);
    }

    /**
     * Handle data.
     *
     * @param device the device
     * @param data the raw param value from the camera
     * @throws MessageHandlerException the message handler exception
     */
    @Override
    protected void handleData(IParamUpdateHandler device, String data)
													throws MessageHandlerException {
        // The base param update runs first. If it throws, the power mode in the camera model is
        // not updated. The cast requires the device to be a CanonHttpCameraDevice and throws
        // ClassCastException otherwise.
        super.handleData(device, data);
        ((CanonHttpCameraDevice)device).getCameraModel().updatePowerMode(data);
    }
}
