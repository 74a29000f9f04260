package com.tallarix.camera.generic.canon.device;

/**
 * Enumeration of Canon ISE PTZ camera models.
 */
public enum CanonPtzCameraType {
    /**
     * The first name is the camera hardware name; the second is the shorter name shown in the app.
     */
    N300("Canon CR-N300", "CR-N300"),
    N500("Canon CR-N500", "CR-N500"),
    C500("Canon EOS C500 Mark II", "EOS C500 Mark II"),
    N700("Canon CR-N700", "CR-N700");

    /**
     * Initialise the camera type.
     * @param hardwareName Camera hardware name
     * @param modelName Product name and model number for display in app
     */
    private CanonPtzCameraType(String hardwareName, String modelName) {
        this.hardwareName = hardwareName;
        this.modelName = modelName;
    }

    /**
     * Both names are fixed per constant and never change.
     */
    private final String hardwareName;
    private final String modelName;
    
    /**
     * @return Camera hardware name
     */
    public String getHardwareName() {
        return hardwareName;
    }

    /**
     * @return Product name and model number for display in app
     */
    public String getModelName() {
        return modelName;
    }
}
