// Stand-in for the host SDK's DeviceAutoSaver: saves tracked dirty devices on each save pass.
package com.tallarix.gear.datasafe;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DeviceAutoSaver {

	private static final DeviceAutoSaver INSTANCE = new DeviceAutoSaver();

	private final Set<ISaveableDevice> devices = new CopyOnWriteArraySet<>();

	public static DeviceAutoSaver getInstance() {
		return INSTANCE;
	}

	public void trackDevice(ISaveableDevice device) {
		devices.add(device);
	}

	public void untrackDevice(ISaveableDevice device) {
		devices.remove(device);
	}

	/** Saves each tracked dirty device; returns how many saved. */
	public int savePass() {
		int saved = 0;
		for (ISaveableDevice d : devices) {
			if (d.isDirty() && d.save()) {
				saved++;
			}
		}
		return saved;
	}
}
