package com.tallarix.camera.canon.device;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Slot-0 device of a Canon frame. Holds the frame-wide persistent params, which the tree node saves
 * to and restores from the workspace.
 */
public class CanonCameraServerDevice extends Device {

	public static final String FRAME_NAME_OID = "params.frame.name";

	public static final String DEFAULT_FRAME_NAME = "Canon Cameras";

	private final Param<String> frameName;

	public CanonCameraServerDevice(CanonCameraFrame frame) {
		super(0, frame);
		frameName = new Param<>(new ObjectID(FRAME_NAME_OID), DEFAULT_FRAME_NAME, null, 1);
		frameName.setPersistent(true);
		addParam(frameName);
	}

	/**
	 * @return the frame's display name.
	 */
	public String getFrameName() {
		return frameName.getValue(0);
	}

	/**
	 * @return the value of every persistent param by its oid, in load order.
	 */
	public Map<String, Object> savePersistentValues() throws ParameterEncodingException {
		Map<String, Object> values = new LinkedHashMap<>();
		for (Param<?> param : getParams()) {
			if (param.isPersistent()) {
				values.put(param.getOid().getStrOID(), param.getValue(0));
			}
		}
		return values;
	}

	/**
	 * Sets each known persistent param from the values; unknown oids are skipped.
	 */
	public void restorePersistentValues(Map<String, Object> values) throws ParameterEncodingException {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Param<?> param = getParam(entry.getKey());
			if (param != null && param.isPersistent()) {
				param.setValue(this, entry.getValue(), Param.UpdateType.Init);
			}
		}
	}

}
