package com.tallarix.camera.generic.device.model;

import com.tallarix.gear.param.Param;

/**
 * Turns the host's tally params into the red and green tally wanted on the camera.
 * tally.enable and tally.to.camera (1 = on) gate the tally; tally.state holds the host's tally
 * bits, 1 for red (program) and 2 for green (preview).
 */
public abstract class TallyManager {
    private static final int RED_BIT = 1;
    private static final int GREEN_BIT = 2;

    private final GenericModel cameraModel;

    private int tallyEnable;
    private int tallyToCamera;
    private int tallyState;
    /** Null until the camera has been told once. */
    private Boolean lastRed;
    private boolean lastGreen;

    protected TallyManager(GenericModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    protected GenericModel getCameraModel() {
        return cameraModel;
    }

    /**
     * Takes a change of tally.enable, tally.to.camera or tally.state and calls setRedTallyOnCamera
     * when the red or green tally wanted changed (always the first time).
     */
    public synchronized void tallyParamChanged(Param<?> param) {
        Object value = param.getValue(0);
        int intValue = value instanceof Number ? ((Number) value).intValue() : 0;
        switch (param.getOid().getStrOID()) {
            case "tally.enable":
                tallyEnable = intValue;
                break;
            case "tally.to.camera":
                tallyToCamera = intValue;
                break;
            case "tally.state":
                tallyState = intValue;
                break;
            default:
                return;
        }

        boolean shown = tallyEnable != 0 && tallyToCamera != 0;
        boolean red = shown && (tallyState & RED_BIT) != 0;
        boolean green = shown && (tallyState & GREEN_BIT) != 0;
        if (lastRed == null || red != lastRed || green != lastGreen) {
            lastRed = red;
            lastGreen = green;
            setRedTallyOnCamera(red, green);
        }
    }

    /**
     * Sets the camera's tally for the wanted red and green state.
     */
    protected abstract void setRedTallyOnCamera(boolean redActive, boolean greenActive);
}
