package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

import java.util.Map;

/**
 * Base message handler
 */
public abstract class CanonBaseResponseHandler implements ICanonResponseHandler {
	
	public static final int ERROR_NO_RESPONSE_HANDLER_FOR_OID = 601;
	public static final int ERROR_TYPE_PARSE_DATA = 602;

	private final String paramOid;
	
	/**
	 * Constructor
	 * @param paramOid the response handler's prameter OID
	 */
	protected CanonBaseResponseHandler(String paramOid) {
		this.paramOid = paramOid;
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.camera.common.canon.protocol.messageresponse.ICanonResponseHandler#getParamOid()
	 */
	@Override
	public String getParamOid() {
		return this.paramOid;
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.camera.common.canon.protocol.messageresponse.ICanonResponseHandler#processResponse(com.tallarix.camera.common.device.IParamUpdateHandler, java.util.Map.Entry)
	 */
	@Override
	public boolean processResponse(IParamUpdateHandler device, Map.Entry<String, String> entry) {
		// Only MessageHandlerException is caught; it is logged at info level with the camera key
		// and reported as false. Runtime exceptions from handleData reach the caller.
		try {
			// Only the entry's value is handled; the key is used just for the log message.
			handleData(device, entry.getValue());
			return true;
		} catch (MessageHandlerException e) {
			device.getLogger().info("Failed to handle data for camera param '" + entry.getKey() + "': " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Handles the parsed response from a message.
	 * @param device the device requesting the update
	 * @param dataStr the string data for the message
	 * @throws MessageHandlerException When handling the data throws an exception
	 */
	protected abstract void handleData(IParamUpdateHandler device, String dataStr) throws MessageHandlerException;
}
