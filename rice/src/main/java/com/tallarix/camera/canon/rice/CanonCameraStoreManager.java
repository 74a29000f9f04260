/*
 * Process-wide singleton that hands out one CanonCameraStore per device id. Each store is backed
 * by a child node, named by the id, under the "Canon Connection Settings" node of the default
 * secure preferences. The map of stores and its lock are static and shared. removeCameraStore
 * drops a store from the map and erases its node.
 */
package com.tallarix.camera.canon.rice;

import com.tallarix.camera.canon.device.ICameraStoreManager;
import com.tallarix.camera.common.device.ICameraStoreClientDevice;
import com.tallarix.camera.common.device.ISecureCameraStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;

public class CanonCameraStoreManager implements ICameraStoreManager {

	private static final String ROOT_NODE_NAME = "Canon Connection Settings";
	
	private static CanonCameraStoreManager instance = null;
	
	/**
	 * @return CanonCameraStoreManager the global camera store instance.
	 */
	public static synchronized CanonCameraStoreManager getCameraStoreManager() {
		// Synchronized, so concurrent first calls still create a single instance.
		if (instance == null) {
			instance = new CanonCameraStoreManager();
		}
		return instance;
	}
	
	//root node for storing data; all device stores are attached to ROOT_NODE_NAME.
	private final ISecurePreferences root = SecurePreferencesFactory.getDefault().node(ROOT_NODE_NAME);
	
	/**
	 * Keyed by the device's unique id and read or changed only while holding storeLock.
	 */
	private static Map<String, ISecureCameraStore> storeMap = new HashMap<String, ISecureCameraStore>();
	private static Object storeLock = new Object();
	
	public ISecureCameraStore getCameraStore(ICameraStoreClientDevice device) {
		
		final String deviceId = device.getUniqueIdentifier();
		
		synchronized(storeLock) {
			// A later call with the same id returns the cached store, and that store still holds
			// the device object from the first call.
			if(storeMap.containsKey(deviceId)) {
				return storeMap.get(deviceId);
			}
			
			ISecureCameraStore store = new CanonCameraStore(device, root.node(deviceId));
			storeMap.put(deviceId, store);
			return store;
		}
		
	}

	
	public boolean removeCameraStore(ICameraStoreClientDevice device) throws IOException {
		
		final String deviceId = device.getUniqueIdentifier();
		
		synchronized(storeLock) {
			// Returns false and erases nothing when this process never handed out a store for that
			// id.
			ISecureCameraStore store = storeMap.remove(deviceId);
			if(store == null) {
				return false;
			}
			store.erase();
		}
		return true;
	}

}
