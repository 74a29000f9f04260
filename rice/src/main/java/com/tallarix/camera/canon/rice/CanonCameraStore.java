/*
 * Keeps the username and password of one camera client device in a secure preferences node. Each
 * value sits under a key made from a fixed prefix and the device's unique id. The setters store
 * the value encrypted and mark the store dirty, and that flag is copied to the device as well.
 * save() flushes the node and clears the flag, but sets it again if the flush fails. The
 * constructor registers the device with the shared DeviceAutoSaver.
 */
package com.tallarix.camera.canon.rice;

import com.tallarix.camera.common.device.ICameraStoreClientDevice;
import com.tallarix.camera.common.device.ISecureCameraStore;
import com.tallarix.gear.datasafe.DeviceAutoSaver;

import java.io.IOException;
import java.util.Map;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.StorageException;

public class CanonCameraStore implements ISecureCameraStore {

	/**
	 * Both keys come from the device id, so id "cam7" gives "user:cam7" and "pass:cam7" in the
	 * same node.
	 */
	private final String userKey, passKey;
	
	private final ISecurePreferences store;
	
	private final ICameraStoreClientDevice device;
	
	/**
	 * Volatile so that a flag written by a setter or by save() is seen by other threads that call
	 * isDirty().
	 */
	private volatile boolean isDirty;
	
	private static final String USER_PREFIX = "user:", PASS_PREFIX = "pass:";
	
	/**
	 * @param device The client device this store is attached to.
	 * @param store The parent secure store.
	 * 
	 * Initializes the client device store to modify the provided storage.
	 */
	public CanonCameraStore(ICameraStoreClientDevice device, ISecurePreferences store) {
		
		this.device = device;
		
		final String deviceId = device.getUniqueIdentifier();
		
		userKey = USER_PREFIX + deviceId;
		passKey = PASS_PREFIX + deviceId;
		
		this.store = store;
		
		// Runs after the keys and the store are set, so the device is registered only once this
		// store can be used.
		DeviceAutoSaver.getInstance().trackDevice(this.device);
		
	}
	
	public String getUsername() throws StorageException {
		// A key with no value yet yields an empty string rather than null.
		return store.get(userKey, "");
	}

	public String getPassword() throws StorageException {
		return store.get(passKey, "");
	}

	public void setUsername(String username) throws StorageException {
		// The true argument asks the secure storage to encrypt the value before it is written.
		store.put(userKey, username, true);
		setDirty(true);
	}

	public void setPassword(String password) throws StorageException {
		store.put(passKey, password, true);
		setDirty(true);
	}
	
	@Override
	public boolean isDirty() {
		return isDirty;
	}
	
	@Override
	public boolean save() {
		
		// The flag is cleared before the flush and set again on IOException, so a failed flush
		// leaves the store marked for a later save.
		setDirty(false);
		try {
			store.flush();
			return true;
		} catch (IOException e) {
			device.getLogger().exception(e, "Saving stored data");
			setDirty(true);
			return false;
		}
		
	}
	
	/**
	 * @param isDirty Sets the dirty state of this store.
	 */
	private void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
		// Copies the flag to the device so that the device's dirty state follows this store.
		device.setDirty(isDirty);
	}

	@Override
	public void clear() throws IOException {
		// Removes every value in this device's node, then flushes that change through save().
		store.clear();
		save();
	}
	
	@Override
	public void erase() {
		// Detaches this device's node from its parent, then flushes that change through save().
		store.removeNode();
		save();
	}

	@Override
	public void close() {
	}

	@Override
	public Map<String, Object> loadStoreData(String tag) {
		return Map.of();
	}

	@Override
	public void saveStoreData(String tag, Map<String, Object> data) {
	}

	@Override
	public boolean updateStoreData(String tag, Map<String, Object> data) {
		return false;
	}

	@Override
	public boolean addStoreEntry(String tag, String entryKey, Map<String, Object> data) {
		return false;
	}

	@Override
	public boolean updateStoreEntry(String tag, String entryKey, Map<String, Object> data) {
		return false;
	}

	@Override
	public boolean removeStoreEntry(String tag, String entryKey) {
		return false;
	}

}
