package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.ICameraFactory;
import com.tallarix.common.connection.ConnectionSettings;

/**
 * Factory for creating devices of the Canon PTZ camera family
 *
 */
public class CanonHttpCameraFactory implements ICameraFactory {
    private static final String CANON_N300_MODEL = "CR-N300_xc";
    private static final String CANON_N500_MODEL = "CR-N500_xc";
    private static final String CANON_N700_MODEL = "CR-N700_xc";

    /**
     * Create the top level Canon HTTP camera device.
     * 
     * @param cameraModel The camera's model name, (which camera are we creating)
     * @param slotNum The slot number we are creating the camera at
     * @param frame The frame to put the camera into
     * @param cameraSettings The settings used to create the connection to the camera
     */
    @Override
    public GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame,
            ConnectionSettings cameraSettings) {
        // The match is exact and case-sensitive on the full string, for example "CR-N500_xc". A
        // null model throws NullPointerException from the switch.
        switch (cameraModel) {
            case CANON_N300_MODEL:
                return new CanonN300HttpCameraDevice(slotNum, frame, cameraSettings);
            case CANON_N500_MODEL:
                return new CanonN500HttpCameraDevice(slotNum, frame, cameraSettings);
            case CANON_N700_MODEL:
                return new CanonN700HttpCameraDevice(slotNum, frame, cameraSettings);
            // Unknown models throw instead of returning null, so callers never receive a null
            // device.
            default:
                // Unsupported model
                throw new IllegalArgumentException("Unsupported camera model: " + cameraModel);
        }
    }
}
