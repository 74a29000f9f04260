package com.tallarix.camera.generic.device;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * Creates the camera devices of one family by model name.
 */
public interface ICameraFactory {

    /**
     * @param cameraModel the camera's model name
     * @param slotNum the slot to put the camera in
     * @param frame the frame to put the camera in
     * @param cameraSettings the settings used to connect to the camera
     * @return the new device; unknown models throw IllegalArgumentException
     */
    GenericCameraDevice createCamera(String cameraModel, int slotNum, GenericCameraFrame frame,
            ConnectionSettings cameraSettings);
}
