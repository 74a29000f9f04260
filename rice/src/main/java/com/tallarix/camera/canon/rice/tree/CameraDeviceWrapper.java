/*
 * Tree node for one camera device, adding nothing to DefaultDeviceWrapper beyond passing the
 * parent and device on.
 */
package com.tallarix.camera.canon.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class CameraDeviceWrapper extends DefaultDeviceWrapper {
	
	public CameraDeviceWrapper(
			TreeParent parent,
			Device theDevice) {
		super(parent, theDevice);
	}
}
