/*
 * Camera store that also holds login credentials, where setting them can throw the Equinox
 * StorageException and clear can throw IOException.
 */
package com.tallarix.camera.common.device;

import java.io.IOException;

import org.eclipse.equinox.security.storage.StorageException;

public interface ISecureCameraStore extends ICameraStore, ISecureLoginStore {
	
	void setUsername(String username) throws StorageException;
	
	void setPassword(String password) throws StorageException;
	
	void clear() throws IOException;
}
