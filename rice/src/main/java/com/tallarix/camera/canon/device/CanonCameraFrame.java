package com.tallarix.camera.canon.device;

import com.tallarix.camera.common.device.ICameraStore;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;

import java.util.Objects;

/**
 * Frame of the Canon cameras added through the wizard. The server device sits in slot 0 and the
 * cameras in slot 1 and up; each camera's secure store comes from the store manager.
 */
public class CanonCameraFrame extends GenericCameraFrame {

	private final ICameraStoreManager storeManager;

	private final CanonCameraServerDevice server;

	public CanonCameraFrame(ICameraStoreManager storeManager) {
		super(CanonCameraServerDevice.DEFAULT_FRAME_NAME);
		this.storeManager = storeManager;
		server = new CanonCameraServerDevice(this);
	}

	/**
	 * @return false when a camera in this frame has the same node id as the settings.
	 */
	public boolean validateNewDevice(ConnectionSettings settings) {
		String nodeId = settings.getSetting("node-id");
		for (Device device : getDevices()) {
			if (device instanceof GenericCameraDevice
					&& Objects.equals(nodeId, ((GenericCameraDevice) device).getUniqueIdentifier())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ICameraStore getDeviceStore(GenericCameraDevice device) {
		return storeManager.getCameraStore(device);
	}

	/**
	 * @return the display name held by the server device.
	 */
	@Override
	public String getName() {
		return server == null ? super.getName() : server.getFrameName();
	}

}
