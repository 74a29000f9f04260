/*
 * Read access to a stored username and password; either read can throw StorageException.
 */
package com.tallarix.camera.common.device;

import org.eclipse.equinox.security.storage.StorageException;

public interface ISecureLoginStore {
	
	String getUsername() throws StorageException;
	
	String getPassword() throws StorageException;
}
