package com.tallarix.camera.canon.device;

import com.tallarix.camera.common.device.ICameraStoreClientDevice;
import com.tallarix.camera.common.device.ISecureCameraStore;

import java.io.IOException;

/**
 * Hands out the secure store of each camera device of a frame.
 */
public interface ICameraStoreManager {

	/**
	 * @return the store of the device, created on the first request for its identifier.
	 */
	ISecureCameraStore getCameraStore(ICameraStoreClientDevice device);

	/**
	 * Erases the device's store.
	 * @return false when the device had no store.
	 */
	boolean removeCameraStore(ICameraStoreClientDevice device) throws IOException;

}
