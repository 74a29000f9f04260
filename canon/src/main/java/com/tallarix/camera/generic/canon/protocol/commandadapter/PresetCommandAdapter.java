package com.tallarix.camera.generic.canon.protocol.commandadapter;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;
import com.tallarix.camera.common.canon.protocol.CanonOffsetConverter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.BaseCommandAdapter;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;

/**
 * Adapter for converting UI/API OIDs to Canon API preset-related values.
 */
public class PresetCommandAdapter extends BaseCommandAdapter {

	private static final CanonOffsetConverter PRESET_ID_OFFSET_CONVERTER = new CanonOffsetConverter(CanonXcProtocolAdapter.PRESET_ID_OFFSET);

	private final boolean isDelete;

	public PresetCommandAdapter(String camSetting) {
		this(camSetting, CanonCommandType.Preset, false);
	}

	/**
	 * @param isDelete flag to indicate if this adapter wraps a delete preset param.
	 */
	public PresetCommandAdapter(String camSetting, boolean isDelete) {
		this(camSetting, CanonCommandType.Preset, isDelete);
	}

	public PresetCommandAdapter(String camSetting, CanonCommandType commandType) {
		this(camSetting, commandType, false);
	}

	/**
	 * isDelete is true only when the two-argument public constructor is called with true.
	 */
	private PresetCommandAdapter(String camSetting, CanonCommandType commandType, boolean isDelete) {
		super(camSetting, commandType);
		this.isDelete = isDelete;
	}

	@Override
	public Object getApiValue(Object uiValue) {
		// Only Integer values go through the offset converter. Any other type, including null, is
		// returned unchanged.
		if (uiValue instanceof Integer) {
			Integer numVal = (Integer)uiValue;
			return PRESET_ID_OFFSET_CONVERTER.getApiValue(numVal);
		}
		return uiValue;
	}

	@Override
	public Object[] getApiValues(Object uiValue) {
		// Returns a single-element array holding the same value as getApiValue.
		return new Object[] {getApiValue(uiValue)};    // return just the converted value for generic Canon adapter
	}

	/**
	 * @return true if this wraps a "delete preset" parameter, otherwise false.
	 */
	public boolean isDelete() {
		return isDelete;
	}
}
