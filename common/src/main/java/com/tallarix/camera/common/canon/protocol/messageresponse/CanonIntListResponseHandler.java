package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;

import java.util.IllegalFormatException;
import java.util.Map;

/**
 * Handles a list of integer values such as gain and electric ND filter values
 */
public class CanonIntListResponseHandler extends CanonListResponseHandler<Integer, Number> {

	private String displayFormat = null;
	
	/**
	 * Constructor when no converter, name map or format is needed
	 * @param paramOid the Canon protocol parameter OID
	 */
	public CanonIntListResponseHandler(String paramOid) {
		// There is no converter and the name map is empty, so display names are the plain
		// integers.
		super(paramOid, null);
	}

	/**
	 * Constructor
	 * @param paramOid the Canon protocol parameter OID
	 * @param converter a canon converter to use to map the Canon values to UI values. Set to null for no conversion
	 * @param nameMap the Map to use to change the value to a name. Set to null for no name mapping.
	 */
	public CanonIntListResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter, Map<Integer, String> nameMap) {
		super(paramOid, converter, nameMap);
	}

	/**
	 * Constructor when no converter is needed
	 * @param paramOid the Canon protocol parameter OID
	 * @param displayFormat the string format to convert the UI value to display name. Set to null for no formatting.
	 */
	public CanonIntListResponseHandler(String paramOid, String displayFormat) {
		// The name map defaults to an empty map here, so every name comes from the converter, if
		// any, and then the format.
		this(paramOid, null, displayFormat);
	}

	/**
	 * Constructor
	 * @param paramOid the Canon protocol parameter OID
	 * @param converter a canon converter to use to map the Canon values to UI values
	 * @param displayFormat the string format to convert the UI value to display name. Set to null for no formatting.
	 */
	public CanonIntListResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter, String displayFormat) {
		super(paramOid, converter);
		this.displayFormat = displayFormat;
	}

	public CanonIntListResponseHandler(String paramOid, ICanonConverter<Integer, Number> converter, Map<Integer, String> nameMap,
			String displayFormat) {
		super(paramOid, converter, nameMap);
		this.displayFormat = displayFormat;
	}
	

	/**
	 * @return the displayFormat
	 */
	public String getDisplayFormat() {
		return this.displayFormat;
	}

	/**
	 * Values keep the order the camera sent, and that order becomes the order of the choices.
	 */
	@Override
	protected int[] parseData(IParamUpdateHandler device, String[] data)
			throws MessageHandlerException {
		int[] result = new int[data.length];
	
		// Step: Parse values from data
		for (int i = 0; i < data.length; i++) {
			try {
				result[i] = Integer.parseInt(data[i]);
			} catch (NumberFormatException e) {
				throw new MessageHandlerException(
						"Failed to parse constraint data " + data[i] + " " +
								"for parameter " + getParamOid() + " as an integer.", e);
			}
		}
		return result;
	}

	/**
	 * The argument is the raw parsed value. Only the display name is converted; the choice value
	 * itself stays in camera units.
	 */
	@Override
	protected String getValDisplayName(int canonValue) throws MessageHandlerException {
		String displayName = null;
		
		// Step: Map value to the display name.
		if (getNameMap() != null) {
			// Step: Get mapping to name
			displayName = getNameMap().get(canonValue);
		}
		// A name-map entry is used verbatim, with neither the converter nor the format applied to
		// it.
		if (displayName == null) {
			// Step: Apply the UI conversion is there is one
			if (getConverter() != null) {
				Number value = getConverter().getUiValue(canonValue);
				if (value != null) {
					int intVal = value.intValue();
					// Whole numbers drop the fraction, so 3.0 shows as "3" while 2.5 stays "2.5".
					displayName = (value.doubleValue() == intVal) ? Integer.toString(intVal) : value.toString();
				}
			} else {
				displayName = Integer.toString(canonValue);
			}
			if (getDisplayFormat() != null) {
				// Step: Apply format
				try {
					// The format always receives a String, so it needs a %s conversion: "%s dB"
					// turns "6" into "6 dB", whereas "%d" throws an IllegalFormatException and
					// fails the whole list update.
					displayName = String.format(getDisplayFormat(), displayName);
				} catch (IllegalFormatException e) {
					throw new MessageHandlerException(
							"Failed to format the display name " +
							"for value " + canonValue + " from parameter " + getParamOid() + " " +
							"using format '" + getDisplayFormat() + "'.");
				}
			}
		}
		
		return displayName;
	}
}
