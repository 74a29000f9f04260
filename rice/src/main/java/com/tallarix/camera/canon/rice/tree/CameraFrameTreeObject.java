/*
 * Singleton tree node that wraps a CanonCameraFrame built on the shared camera store manager. The
 * constructor removes the frame's first child from the tree and closes this node whenever the
 * frame reports that it has closed. addCamera places each camera in the first free slot at or
 * above the requested one. saveState writes the server parameters and each camera's connection
 * settings into a memento; the factory and restoreServerState read them back. close() shuts the
 * frame, notifies listeners and clears the singleton, so the next getDefault() builds a new frame.
 */
package com.tallarix.camera.canon.rice.tree;

import com.tallarix.camera.canon.device.CanonCameraDevice;
import com.tallarix.camera.canon.device.CanonCameraFrame;
import com.tallarix.camera.canon.device.CanonCameraServerDevice;
import com.tallarix.camera.canon.rice.Activator;
import com.tallarix.camera.canon.rice.CanonCameraStoreManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.device.GearFrameListener;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObjectContanier;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.TreeObjectUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

@SuppressWarnings("rawtypes")
public class CameraFrameTreeObject extends DefaultFrameWrapper
											implements IImageDescriptorProvider,
													IPersistableElement, IRemovableTreeObject, IRemovableTreeObjectContanier {

	/**
	 * Cleared by destroyTreeObject from close(), so this holds the live tree object only until it
	 * closes.
	 */
	private static CameraFrameTreeObject single=null;
	
	public synchronized static CameraFrameTreeObject getDefault() {
		if(single==null) {
			single = new CameraFrameTreeObject();
		}
		return single;
	}
		
	private synchronized static void destroyTreeObject() {
		single=null;
	}
	
	/**
	 * Field initializers run after the super constructor, so this already holds the frame passed
	 * to super when the constructor body uses it.
	 */
	private CanonCameraFrame camFrame = (CanonCameraFrame) this.getFrame();

	public CameraFrameTreeObject() {
		super(new CanonCameraFrame(CanonCameraStoreManager.getCameraStoreManager()), false);
		// A frame that closes on its own also closes and discards this tree object.
		camFrame.addGearFrameListener(new GearFrameListener() {
			@Override
			public void frameClosed(GearFrame frame, int closeReason) {
				CameraFrameTreeObject.this.close();
			}
			@Override
			public void statusChanged(GearFrame frame, int status, String statusMssg) {}
			@Override
			public void deviceAdded(GearFrame frame, Device device) {}
			@Override
			public void deviceRemoved(GearFrame frame, Device device) {}
		});
		//remove the single child server
		this.removeChild(this.getChildren()[0], true);
	}
	
	public CanonCameraFrame getCameraFrame() {
		return camFrame;
	}

	public void addCamera(ConnectionSettings connection) {
		// A missing slot defaults to "1"; a non-numeric value makes parseInt throw
		// NumberFormatException.
		String slot = connection.getSetting("slot");
		if(slot==null)
			slot = "1";
		DeviceTable dt = camFrame.getDevices();
		int slotNum = Integer.parseInt(slot);
		CanonCameraDevice device;
		// find the first free slot starting at the requested one
		do {
			device = (CanonCameraDevice) dt.get(slotNum);
			slotNum++;
		} while(device != null);
		// The loop steps one past the free slot. Requesting 1 with slots 1 and 2 taken: it checks
		// 1, 2 and then 3, which is empty, leaving slotNum at 4, so this brings it back to 3.
		slotNum--;
		// Stored as a persistent setting so the saved state records the slot the camera actually
		// got.
		connection.setPersistentSetting("slot",Integer.toString(slotNum));

		final CanonCameraDevice newDevice = new CanonCameraDevice(
			slotNum,
			this.camFrame,
			connection);
	    this.addChild(new CameraDeviceWrapper(this, newDevice));
	}
	
	@Override
	public String getDisplayName() {
		return camFrame.getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor(int size) {
		// The size argument is ignored; the same 16-pixel icon is returned for every size.
		return Activator.imageDescriptorFromPlugin("com.tallarix.camera.canon.rice","icons/camcorder_16.png");
	}

	@Override
	public void saveState(IMemento memento) {
		if(camFrame!=null && camFrame.getDevices()!=null) {
			DeviceTable dt = camFrame.getDevices();
			for(Device dev:dt) {
				// The server test comes first, so a device that matches both types is saved as a
				// server.
				if(dev instanceof CanonCameraServerDevice) {
					CanonCameraServerDevice server = (CanonCameraServerDevice) dev;
					Map<String,Object> toSave;
					try {
						// If encoding fails, the exception is printed and no "server" child is
						// written, since createChild follows this call.
						toSave = server.savePersistentValues();
						IMemento serverMem = memento.createChild("server");
						for(Map.Entry<String,Object> mem:toSave.entrySet()) {
							IMemento child = serverMem.createChild("param");
							child.putString("oid", mem.getKey());
							Object value = mem.getValue();
							// Float is checked before Number so floats keep their fraction. Other
							// numbers are narrowed to int, and values of any other type, or null, are
							// written without a type or value.
							if(value instanceof String) {
								child.putString("type", "STRING");
								child.putString("value", value.toString());
							} else if(value instanceof Float) {
								child.putString("type", "FLOAT");
								child.putFloat("value", (float) value);
							} else if(value instanceof Number) {
								child.putString("type", "INTEGER");
								// Narrowing drops any fraction: a Double of 2.7 is saved as 2.
								child.putInteger("value", ((Number)value).intValue());
							}
						}
					} catch (ParameterEncodingException e) {
						e.printStackTrace();
					}
				} else if(dev instanceof CanonCameraDevice) {
						CanonCameraDevice camDev = (CanonCameraDevice) dev;
						ConnectionSettings connection = camDev.getConnectionSettings();
						if(connection!=null) {
							ConnectionSettingsPersistable csp = new ConnectionSettingsPersistable(connection);
							// Nested as camera/connectionSettings, the path that
							// CameraFrameFactory.createElement reads back.
							csp.saveState(memento.createChild("camera").createChild("connectionSettings"));
						}
				}
			}
		}
	}
	
	public void restoreServerState(IMemento memento) {
		IMemento[] params = memento.getChildren("param");
		// Keeps the parameters in their saved order.
		Map<String, Object> restored = new LinkedHashMap<>();
		for(IMemento entry:params) {
			// A value of another type, or null, was saved without a type and is skipped.
			String type = entry.getString("type");
			if(type==null)
				continue;
			// A type string other than these three is skipped silently.
			switch(type) {
				case "STRING":
					restored.put(entry.getString("oid"),entry.getString("value"));
					break;
				case "INTEGER":
					restored.put(entry.getString("oid"),entry.getInteger("value"));
					break;
				case "FLOAT":
					restored.put(entry.getString("oid"),entry.getFloat("value"));
					break;
			}
		}
		// The values are applied only when device 0 in the table is a server device; otherwise
		// they are dropped.
		Device d = camFrame.getDevices().get(0);
		if(d instanceof CanonCameraServerDevice) {
			try {
				((CanonCameraServerDevice)d).restorePersistentValues(restored);
			} catch (ParameterEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void close() {
		// The frame is closed only if it is still open.
		if(camFrame!=null && !camFrame.isClosed())
			camFrame.closeGearFrame(3);
		this.fireClosed(this);
		// Runs after listeners are notified, so the next getDefault() creates a fresh frame and
		// tree object.
		destroyTreeObject();
	}

	@Override
	public boolean isRemoveEnabled() {
		return true;
	}
	
	@Override
	public String getFactoryId() {
		return CameraFrameFactory.ID;
	}
	
	@Override
    public TreeObject[] getRemoveableTreeObjects()
    {
        // Delegates to TreeObjectUtils to collect the removable objects under this node.
        return TreeObjectUtils.getRemoveableTreeObjects(this);
    }
	
}
