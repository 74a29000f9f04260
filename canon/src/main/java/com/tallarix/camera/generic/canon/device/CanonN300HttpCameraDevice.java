package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.common.connection.ConnectionSettings;

import java.io.InputStream;

/**
 * This is the class for the N300 camera
 *
 */
public class CanonN300HttpCameraDevice extends CanonHttpCameraDevice {

    public CanonN300HttpCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
        // Fixes the type to N300, which supplies the hardware name that checkCameraModel compares
        // against.
        super(slotNum, frame, settings, CanonPtzCameraType.N300);
    }

    /**
     * Create the HTTP camera model. (Overridden to return a more specific camera model class)
     *
     */
    @Override
    protected ICameraModel createCameraModel() {
        //Override so it returns a more specific class
        return new CanonHttpCameraModel(this);
    }

    @Override
    protected InputStream getDeviceResourceStream() {
        // The path is relative to this class's package. getResourceAsStream returns null if the
        // template is missing.
        return CanonN300HttpCameraDevice.class.getResourceAsStream("templates/CanonN300.ogjson");
    }

}
