package com.tallarix.camera.generic.device;

import java.util.List;

/**
 * Supplies the connection settings a camera family needs beyond the common ones.
 */
public interface ICameraSettingsListProvider {

    List<CameraSettingType> getExtraSettings(String cameraModel);
}
