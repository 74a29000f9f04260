// Stand-in for the host SDK's frame listener.
package com.tallarix.gear.device;

public interface GearFrameListener {

	void frameClosed(GearFrame frame, int closeReason);

	void statusChanged(GearFrame frame, int status, String statusMssg);

	void deviceAdded(GearFrame frame, Device device);

	void deviceRemoved(GearFrame frame, Device device);
}
