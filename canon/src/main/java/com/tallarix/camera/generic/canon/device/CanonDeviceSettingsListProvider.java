/*
 * Supplies one extra port setting for Canon cameras: a spinner bounded 1 to 65535 with a default
 * of 80, checked by a validator that accepts only text that parses as an integer. getExtraSettings
 * returns this same shared setting whatever camera model it is given.
 */
package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.ICameraSettingsListProvider;

import java.util.Arrays;
import java.util.List;

/**
 * This defines the additional device specific camera settings for the Canon family of devices
 *
 */
public class CanonDeviceSettingsListProvider implements ICameraSettingsListProvider {

    
    private static final int DEFAULT_HTTP_PORT = 80;
    private static final int MIN_HTTP_PORT = 1;
    private static final int MAX_HTTP_PORT = 65535;

    /**
     * Element order is minimum, maximum, default.
     */
    private static final Integer[] DEFAULT_HTTP_PORT_SPINNER = 
        new Integer[] {MIN_HTTP_PORT, MAX_HTTP_PORT, DEFAULT_HTTP_PORT};

    /**
     * Rejects non-String input and blank text; whitespace is trimmed first, so " 8080 " passes
     * while "80a" fails the parse.
     */
    private static final CameraSettingType.ISettingValidator PORT_VALIDATOR = (Object requestedValue) -> {
        boolean valid = false;
        if (requestedValue instanceof String) {
            String requestedStr = ((String) requestedValue).trim();
            valid = !requestedStr.isEmpty();
            if (valid) {
                try {
                    // Any value that parses as an integer is accepted
                    Integer.parseInt(requestedStr);
                } catch (NumberFormatException e) {
                    valid = false;
                }
            }
        }
        return valid;
    };

    public static final CameraSettingType CMD_PORT_SETTING_TYPE = CameraSettingType.getCameraSettingType(
            "&Port", "port", "SPINNER", DEFAULT_HTTP_PORT_SPINNER, PORT_VALIDATOR);

    /**
     * The settings associated with this specific camera
     */
    @Override
    public List<CameraSettingType> getExtraSettings(String cameraModel) {
        // Arrays.asList gives a fixed-size list over a fresh array on each call, so callers cannot
        // add or remove entries.
        return Arrays.asList(new CameraSettingType[]{CMD_PORT_SETTING_TYPE});
    }
}
