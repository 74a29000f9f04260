package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

/**
 * This handles the parameter value for an axis' position parameter such as
 * for pan or tilt position.
 */
public class AxisPositionResponseHandler extends CanonIntResponseHandler {

	private final String degreeParamOid;
	
	/**
	 * Constructor
	 * @param protocolParamOid the Canon protocol parameter OID
	 * @param degreeParamOid the cameraproxy parameter OID to set for degrees
	 */
	public AxisPositionResponseHandler(String protocolParamOid, String degreeParamOid) {
		super(protocolParamOid);
		this.degreeParamOid = degreeParamOid;
	}

	@Override
	protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
		// Only a parse failure becomes a MessageHandlerException, and then neither parameter is
		// updated.
		try {
			// Step: Parse data
			int positionVal = Integer.parseInt(data);
			// The degree parameter receives the same number as the position, only widened to
			// float; no converter is applied here.
			float degreeVal = positionVal;
			// Step: Update value and degrees value
			device.updateCameraParam(getParamOid(), positionVal);
			device.updateCameraParam(this.degreeParamOid, degreeVal);
		} catch (NumberFormatException e) {
			throw new MessageHandlerException(
					"Failed to parse data " + data + " " +
					"for parameter " + getParamOid() + " as an integer.");
		}
	}
}
