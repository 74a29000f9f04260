package com.tallarix.camera.generic.device;

/**
 * One extra connection setting: its label, settings key, control type, control values and the
 * validator of the text an operator enters.
 */
public class CameraSettingType {

    /**
     * Checks a requested value, given as the text the operator entered.
     */
    @FunctionalInterface
    public interface ISettingValidator {
        boolean validate(Object requestedValue);
    }

    private final String label;
    private final String key;
    private final String controlType;
    private final Object values;
    private final ISettingValidator validator;

    private CameraSettingType(String label, String key, String controlType, Object values,
            ISettingValidator validator) {
        this.label = label;
        this.key = key;
        this.controlType = controlType;
        this.values = values;
        this.validator = validator;
    }

    /**
     * @param label the label shown, '&' marks the mnemonic
     * @param key the connection settings key
     * @param controlType the control, e.g. "SPINNER"
     * @param values the control's values; for a SPINNER {min, max, default}
     * @param validator the validator of the entered text
     * @return the setting type
     */
    public static CameraSettingType getCameraSettingType(String label, String key, String controlType,
            Object values, ISettingValidator validator) {
        return new CameraSettingType(label, key, controlType, values, validator);
    }

    public String getKey() {
        return key;
    }

    public ISettingValidator getValidator() {
        return validator;
    }
}
