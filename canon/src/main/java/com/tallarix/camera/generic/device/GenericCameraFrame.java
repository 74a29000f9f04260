package com.tallarix.camera.generic.device;

import com.tallarix.camera.common.device.ICameraStore;
import com.tallarix.gear.device.GearFrame;

/**
 * A frame holding camera devices. It supplies each device's store.
 */
public class GenericCameraFrame extends GearFrame {

    public GenericCameraFrame(String name) {
        super(name);
    }

    /**
     * The store of a device in this frame; a frame with stores overrides this.
     *
     * @param device the device asking for its store
     * @return the device's store, or null when this frame keeps none
     */
    public ICameraStore getDeviceStore(GenericCameraDevice device) {
        return null;
    }
}
