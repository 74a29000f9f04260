package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;

import java.util.List;

/**
 * Shot data model for Canon cameras
 *
 */
public class CanonShot extends Shot {

    /**
     * Constructor
     *
     * @param posId Shot position id
     */
    public CanonShot(int posId) {
        super(posId);
    }

    // Pan/tilt parameters recalled in a Shot
    private static final String[] PT_RECALL_PARAMETERS = {"ptzjoystick.pos.pantilt"};

    // List of zoom parameters stored in Canon cameras
    private static final String[] ZOOM_RECALL_PARAMETERS = {"ptzjoystick.dzoom.mode",
            "ptzjoystick.pos.zoom"};

    // List of focus parameters stored in Canon cameras
    private static final String[] FOCUS_RECALL_PARAMETERS =
            {"ptzjoystick.focus.auto_on", "ptzjoystick.pos.focus"};

    // List of exposure parameters specific to Canon cameras
    private static final String[] EXPOSURE_RECALL_PARAMETERS =
            {"paintbox.iris.auto_on", "paintbox.iris.control",
                    "paintbox.shutter.mode", "paintbox.shutter.preset",
                    "paintbox.mastergain", "paintbox.mastergain.auto_on"
            };

    // List of white balance parameters specific to Canon cameras
    private static final String[] WB_RECALL_PARAMETERS =
            {"paintbox.whitebalance.mode", "paintbox.whitebalance.color.slider",
                    "paintbox.whitebalance.gain.r", "paintbox.whitebalance.gain.b"};

    // List of parameters which can be stored and recalled in a Shot
    private static final String[] SHOT_STORE_PARAMETERS = {"ptzjoystick.pos.pantilt.pan",
            "ptzjoystick.pos.pantilt.tilt", "ptzjoystick.dzoom.mode",
            "ptzjoystick.pos.zoom", "ptzjoystick.focus.auto_on", "ptzjoystick.pos.focus",
            "paintbox.iris.auto_on", "paintbox.iris.control",
            "paintbox.shutter.mode", "paintbox.shutter.preset",
            "paintbox.mastergain.auto_on", "paintbox.mastergain",
            "paintbox.whitebalance.mode", "paintbox.whitebalance.color.slider",
            "paintbox.whitebalance.gain.r",
            "paintbox.whitebalance.gain.b"};

    /**
     * {@inheritDoc}
     */
    protected String[] getShotStoreParameters() {
        return SHOT_STORE_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] getShotPanTiltParameters() {
        return PT_RECALL_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] getShotZoomParameters() {
        return ZOOM_RECALL_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] getShotFocusParameters() {
        return FOCUS_RECALL_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] getShotExposureParameters() {
        return EXPOSURE_RECALL_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected String[] getShotWbParameters() {
        return WB_RECALL_PARAMETERS;
    }

    /**
     * {@inheritDoc}
     */
    protected Shot getNewShot(int shotId) {
        return new CanonShot(shotId);
    }

    /**
     * {@inheritDoc}
     */
    public List<RecallEntry> getRecallData(boolean focusOverride, boolean focusAuto,
            boolean exposureOverride, boolean exposureFullAuto, boolean whitebalanceOverride,
            boolean whitebalanceAuto, int zoomNow) {
        // Only a shot in the FULL state produces recall data; any other state returns an empty,
        // unmodifiable list, so nothing is recalled.
        if (this.getState() != ShotState.FULL) {
            return List.of();
        }

        // Zoom goes first only when the stored zoom is strictly below the current zoom. For
        // example, stored 1000 with current 2500 zooms first, while an equal value or a missing
        // stored zoom does not.
        boolean zoomFirst = false;
        Object storedVal = this.getValue("ptzjoystick.pos.zoom");
        if (storedVal != null) {
            // Zoom first when the stored zoom is below the current zoom
            Number tgtZoom = (Number) storedVal;
            if (tgtZoom.intValue() < zoomNow) {
                zoomFirst = true;
            }
        }
        // An override always suppresses that category, even when the shot has its recall flag
        // enabled.
        boolean doFocus = getFocusRecall() && !focusOverride;
        boolean doExposure = getExposureRecall() && !exposureOverride;
        boolean doWhitebalance = getWhitebalanceRecall() && !whitebalanceOverride;

        return getRecallList(doFocus, doExposure, doWhitebalance, zoomFirst);
    }

    /**
     * Validates the current data in the shot and removes any invalid values.
     * 
     * This is synchronized on our shot lock.
     */
    @Override
    public boolean validateAndCleanShotData(StringBuilder missingStrBuilder,
            AllInOneProtocolAdapter protocolAdapter) {
        // Requires a CanonXcProtocolAdapter; any other adapter throws ClassCastException before
        // the lock is taken.
        CanonXcProtocolAdapter pa = (CanonXcProtocolAdapter) protocolAdapter;
        synchronized (shotLock) {
            // The Canon-specific pruning runs inside the same lock and before the base validation,
            // so the base check only sees the values that remain.
            validateShutterData(pa);
            validateWhiteBalanceData(pa);
            return super.validateAndCleanShotData(missingStrBuilder, protocolAdapter);
        }
    }

    /**
     * Removes the shutter preset when the stored shutter mode is not a step mode.
     * 
     * @param protocolAdapter Protocol adapter for the connected camera
     */
    protected void validateShutterData(CanonXcProtocolAdapter protocolAdapter) {
        Object shutterMode = this.getValue("paintbox.shutter.mode");
        // An absent or non-String shutter mode leaves the preset untouched.
        if (shutterMode instanceof String) {
            String modeStr = (String) shutterMode;
            if (!protocolAdapter.isShutterModeStep(modeStr)) {
                removeValue("paintbox.shutter.preset");
            }
        }
    }

    /**
     * Removes white balance values that do not apply to the stored white balance mode.
     * 
     * @param protocolAdapter Protocol adapter for the connected camera
     */
    protected void validateWhiteBalanceData(CanonXcProtocolAdapter protocolAdapter) {
        Object wbMode = this.getValue("paintbox.whitebalance.mode");
        if (wbMode instanceof String) {
            String modeStr = (String) wbMode;
            // Auto keeps neither the gains nor the slider, manual keeps only the red/blue gains,
            // and any other mode keeps only the colour slider. A non-String mode removes nothing.
            if (protocolAdapter.isWhiteBalanceAuto(modeStr)) {
                removeValue("paintbox.whitebalance.gain.r");
                removeValue("paintbox.whitebalance.gain.b");
                removeValue("paintbox.whitebalance.color.slider");
            } else if (protocolAdapter.isWhiteBalanceManual(modeStr)) {
                removeValue("paintbox.whitebalance.color.slider");
            } else {
                removeValue("paintbox.whitebalance.gain.r");
                removeValue("paintbox.whitebalance.gain.b");
            }
        }
    }

    /**
     * The focus speed is added before the base focus entries, so it comes ahead of them in the
     * recall list.
     */
    @Override
    protected void addFocusRecallSettings(List<RecallEntry> recallList) {
        // Set our speed at 0x3F for Canon
        recallList.add(new RecallEntry("ptzjoystick.focus.speed", CanonXcProtocolAdapter.CAM_VAL_FOCUS_SPEED_MAX));

        super.addFocusRecallSettings(recallList);
    }
}
