// Stand-in for the host's product tree node of a device.
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class DefaultDeviceWrapper extends TreeObject {

	private final Device device;

	/** Records the parent (the caller adds the node) and starts the device. */
	public DefaultDeviceWrapper(TreeParent parent, Device device) {
		super(null);
		this.device = device;
		setParent(parent);
		device.start();
	}

	public Device getDevice() {
		return device;
	}

	@Override
	public String getDisplayName() {
		return device.getName();
	}
}
