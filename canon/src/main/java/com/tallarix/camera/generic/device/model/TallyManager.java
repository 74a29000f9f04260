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
        String oid = param.getOid().getStrOID();
        if (!oid.equals("tally.enable") && !oid.equals("tally.to.camera") && !oid.equals("tally.state")) {
            return;
        }
        boolean shown = getIntValue("tally.enable") != 0 && getIntValue("tally.to.camera") != 0;
        int state = getIntValue("tally.state");
        boolean red = shown && (state & RED_BIT) != 0;
        boolean green = shown && (state & GREEN_BIT) != 0;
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

    private int getIntValue(String oid) {
        Object value = getCameraModel().getParamValue(oid);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
