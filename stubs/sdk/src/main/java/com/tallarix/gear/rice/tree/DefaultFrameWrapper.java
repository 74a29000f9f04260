// Stand-in for the host's product tree node of a frame.
package com.tallarix.gear.rice.tree;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public class DefaultFrameWrapper extends TreeParent {

	private final GearFrame frame;

	/** Wraps the frame and adds a device node (which starts the device) for each device already in it. */
	public DefaultFrameWrapper(GearFrame frame, boolean flag) {
		super(null);
		this.frame = frame;
		for (Device d : frame.getDevices()) {
			addChild(new DefaultDeviceWrapper(this, d));
		}
	}

	public GearFrame getFrame() {
		return frame;
	}

	@Override
	public String getDisplayName() {
		return frame.getName();
	}

	@Override
	public void dispose() {
		if (!frame.isClosed()) {
			frame.closeGearFrame(0);
		}
	}
}
