package com.tallarix.camera.canon.device;

import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;
import com.tallarix.camera.generic.canon.device.CanonPtzCameraType;
import com.tallarix.common.connection.ConnectionSettings;

import java.io.InputStream;

/**
 * The Canon EOS C500 Mark II camera added through the wizard, a Canon XC camera.
 */
public class CanonCameraDevice extends CanonHttpCameraDevice {

	public CanonCameraDevice(int slotNum, CanonCameraFrame frame, ConnectionSettings settings) {
		super(slotNum, frame, settings, CanonPtzCameraType.C500);
	}

	@Override
	protected InputStream getDeviceResourceStream() {
		return CanonCameraDevice.class.getResourceAsStream("templates/CanonC500.ogjson");
	}

	@Override
	public ConnectionSettings getConnectionSettings() {
		return super.getConnectionSettings();
	}

	/**
	 * @return the display name entered in the wizard.
	 */
	@Override
	public String getName() {
		String name = getConnectionSettings() == null ? null : getConnectionSettings().getSetting("node-name");
		return name != null ? name : super.getName();
	}

}
