// Stand-in for the host SDK's GearFrame: a named frame holding devices in slots.
package com.tallarix.gear.device;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GearFrame {

	private volatile String name;
	private final DeviceTable devices = new DeviceTable();
	private final List<GearFrameListener> listeners = new CopyOnWriteArrayList<>();
	private boolean closing;
	private volatile boolean closed;

	public GearFrame(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DeviceTable getDevices() {
		return devices;
	}

	public void addGearFrameListener(GearFrameListener l) {
		listeners.add(l);
	}

	public void removeGearFrameListener(GearFrameListener l) {
		listeners.remove(l);
	}

	/** Closes every device, marks the frame closed and fires frameClosed; later calls do nothing. */
	public void closeGearFrame(int reason) {
		synchronized (this) {
			if (closing) {
				return;
			}
			closing = true;
		}
		for (Device d : devices) {
			d.close();
		}
		closed = true;
		for (GearFrameListener l : listeners) {
			l.frameClosed(this, reason);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	/** Frees the device's slot and fires deviceRemoved. */
	public void removeDevice(Device d) {
		if (devices.remove(d.getSlot(), d)) {
			for (GearFrameListener l : listeners) {
				l.deviceRemoved(this, d);
			}
		}
	}

	void addDevice(Device d) {
		devices.put(d.getSlot(), d);
		for (GearFrameListener l : listeners) {
			l.deviceAdded(this, d);
		}
	}
}
