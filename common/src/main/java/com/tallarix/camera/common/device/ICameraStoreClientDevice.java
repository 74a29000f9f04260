/*
 * Saveable device that gives a unique identifier, its own logger and a settable dirty flag.
 */
package com.tallarix.camera.common.device;

import com.tallarix.gear.datasafe.ISaveableDevice;

public interface ICameraStoreClientDevice extends ISaveableDevice {
	
	String getUniqueIdentifier();
	ICameraLogger getLogger();
	boolean setDirty(boolean isDirty);

}
