package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

/**
 * Handles the single integer value for a parameter variable.
 */
public class CanonIntResponseHandler extends CanonBaseResponseHandler implements ICanonConversionHandler<Integer, Number> {

	private final ICanonConverter<Integer, Number> converter;
	
	/**
	 * Constructor with Canon converter
	 * @param paramOid the parameter OID
	 * @param converter the converter to use. Set to null for no value conversion.
	 */
	public CanonIntResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter) {
		super(paramOid);
		this.converter = converter;
	}
	
	/**
	 * Constructor when no converter needed.
	 * @param paramOid the parameter OID
	 */
	public CanonIntResponseHandler(String paramOid) {
		this(paramOid, null);
	}

	@Override
	protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
		try {
			// Without a converter the parsed Integer is pushed as is. Otherwise the converter's
			// Number result replaces it, so the parameter may receive a non-integer type.
			Number dataVal = Integer.parseInt(data);
			
			// Step: Convert value if needed
			if (getConverter() != null) {
				dataVal = getConverter().getUiValue(dataVal.intValue());
			}
			
			// Step: Push value to parameter.
			device.updateCameraParam(getParamOid(), dataVal);
		} catch (NumberFormatException e) {
			throw new MessageHandlerException(
					"Failed to parse data " + data + " " +
					"for parameter " + getParamOid() + " as an integer.", e);
		}
	}

	/* (non-Javadoc)
	 * @see com.tallarix.camera.common.canon.protocol.messageresponse.ICanonConversionHandler#getConverter()
	 */
	@Override
	public ICanonConverter<Integer, Number> getConverter() {
		return this.converter;
	}
	
}
