/*
 * Stores the camera's reply text unchanged as the value of the handler's parameter.
 */
package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

public class CanonStrResponseHandler extends CanonBaseResponseHandler {

  public CanonStrResponseHandler(String paramOid) {
    super(paramOid);
  }

  @Override
  protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
    // No parsing or validation is done, so any string, including an empty one, reaches the device.
    device.updateCameraParam(getParamOid(), data);
  }
}
