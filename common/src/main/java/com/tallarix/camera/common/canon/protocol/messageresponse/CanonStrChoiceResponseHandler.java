package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

/**
 * Handles the string for a choice parameter such as
 * a mode parameter.
 */
public class CanonStrChoiceResponseHandler extends CanonBaseResponseHandler {

	/**
	 * Constructor
	 * @param paramOid the parameter OID
	 */
	public CanonStrChoiceResponseHandler(String paramOid) {
		super(paramOid);
	}

	@Override
	protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
		// Step: Update the parameter value using the string
		device.updateCameraParam(getParamOid(), data);
	}
}
