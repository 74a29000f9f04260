package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

import java.util.Map;

/**
 * This response handler is for iris parameter which returns the lens values reversed
 * on Canon cameras.
 */
public class CanonIrisListResponseHandler extends CanonIntListResponseHandler {

	/**
	 * Constructor
	 * @param paramOid the protocol parameter OID
	 * @param converter The converter to use the convert data value
	 * @param nameMap the name map to use the convert the data value to a name. Set to null for no name conversion.
	 */
	public CanonIrisListResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter,
			Map<Integer, String> nameMap) {
		super(paramOid, converter, nameMap);
	}

	@Override
	protected int[] parseData(IParamUpdateHandler device, String[] data) throws MessageHandlerException {
		int[] result = new int[data.length];
		
		// Step: Parse values in reverse
		for (int i = 0, j = data.length - 1; i < data.length; i++, j--) {
			try {
				result[i] = Integer.parseInt(data[j]);
			} catch (NumberFormatException e) {
				throw new MessageHandlerException(
						"Failed to parse constraint data " + data[j] + " " +
								"for parameter " + getParamOid() + " as an integer.", e);
			}
		}
		
		return result;
	}
}
