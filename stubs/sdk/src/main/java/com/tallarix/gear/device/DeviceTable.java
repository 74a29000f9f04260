// Stand-in for the host SDK's DeviceTable: a frame's devices by slot.
package com.tallarix.gear.device;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DeviceTable implements Iterable<Device> {

	private final Map<Integer, Device> slots = new TreeMap<>();

	/** The device in the slot, null when the slot is empty. */
	public synchronized Device get(int slot) {
		return slots.get(slot);
	}

	public synchronized int size() {
		return slots.size();
	}

	@Override
	public synchronized Iterator<Device> iterator() {
		return new ArrayList<>(slots.values()).iterator();
	}

	synchronized void put(int slot, Device device) {
		slots.put(slot, device);
	}

	synchronized boolean remove(int slot, Device device) {
		return slots.remove(slot, device);
	}
}
