package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A software shot: the values of the camera's shot params, stored from the device and recalled as
 * commands. The pan/tilt, zoom, focus, exposure and white-balance groups name the params recalled;
 * a group param whose value is not stored itself, but whose ".pan" and ".tilt" params are, is
 * recalled with both values as one array.
 */
public abstract class Shot {
    /** Recall-option params: 1 leaves that group as it is on recall. */
    private static final String FOCUS_OVERRIDE_OID = "camera.shot.override.focus";
    private static final String EXPOSURE_OVERRIDE_OID = "camera.shot.override.exposure";
    private static final String WB_OVERRIDE_OID = "camera.shot.override.whitebalance";

    /**
     * EMPTY holds no values, PARTIAL lacks a pan/tilt or zoom value, FULL can be recalled.
     */
    public enum ShotState { EMPTY, PARTIAL, FULL }

    /**
     * One command of a recall: a param OID and the value to send.
     */
    public static class RecallEntry {
        private final String oid;
        private final Object value;

        public RecallEntry(String oid, Object value) {
            this.oid = oid;
            this.value = value;
        }
    }

    /** Guards the values and state. */
    protected final Object shotLock = new Object();

    private final int posId;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private ShotState state = ShotState.EMPTY;

    protected Shot(int posId) {
        this.posId = posId;
    }

    /**
     * Fills the shot from the model's values of getShotStoreParameters(), then cleans and validates
     * it. An invalid shot leaves this one as it was.
     *
     * @return false when the stored values are not a valid shot
     */
    public boolean store(AllInOneCameraModel model) {
        Shot fresh = getNewShot(posId);
        for (String oid : getShotStoreParameters()) {
            Object value = model.getParamValue(oid);
            if (value != null) {
                fresh.values.put(oid, value);
            }
        }
        StringBuilder missing = new StringBuilder();
        if (!fresh.validateAndCleanShotData(missing, model.getDevice().getProtocolAdapter())) {
            model.getLogger().warn("Shot " + posId + " not stored, missing " + missing);
            return false;
        }
        synchronized (shotLock) {
            values.clear();
            values.putAll(fresh.values);
            state = fresh.getState();
        }
        return true;
    }

    /**
     * Sends the entries of getRecallData in order through the axis manager. The overrides come from
     * the recall-option params, the auto states and current zoom from the model.
     */
    public void recall(AllInOneCameraModel model) {
        AllInOneProtocolAdapter adapter = model.getDevice().getProtocolAdapter();
        Object zoomNow = model.getParamValue("ptzjoystick.pos.zoom");
        List<RecallEntry> entries = getRecallData(
                isOptionOn(model, FOCUS_OVERRIDE_OID),
                adapter.isFocusModeAuto(model.getParamValue("ptzjoystick.focus.auto_on")),
                isOptionOn(model, EXPOSURE_OVERRIDE_OID),
                adapter.isAutoexposureFullAuto(model.getParamValue("paintbox.autoexposure.mode")),
                isOptionOn(model, WB_OVERRIDE_OID),
                adapter.isWhiteBalanceAuto(model.getParamValue("paintbox.whitebalance.mode")),
                zoomNow instanceof Number ? ((Number) zoomNow).intValue() : 0);
        for (RecallEntry entry : entries) {
            model.getAxisManager().handleControlCommand(new GenericCameraCommand(entry.oid, entry.value));
        }
    }

    public ShotState getState() {
        synchronized (shotLock) {
            return state;
        }
    }

    /**
     * @return the stored value, or null
     */
    protected Object getValue(String oid) {
        synchronized (shotLock) {
            return values.get(oid);
        }
    }

    protected void removeValue(String oid) {
        synchronized (shotLock) {
            values.remove(oid);
        }
    }

    /**
     * @return true when the shot holds a focus value to recall
     */
    protected boolean getFocusRecall() {
        return holdsAny(getShotFocusParameters());
    }

    /**
     * @return true when the shot holds an exposure value to recall
     */
    protected boolean getExposureRecall() {
        return holdsAny(getShotExposureParameters());
    }

    /**
     * @return true when the shot holds a white-balance value to recall
     */
    protected boolean getWhitebalanceRecall() {
        return holdsAny(getShotWbParameters());
    }

    /**
     * Builds the recall entries: pan/tilt then zoom (zoom first when zoomFirst), then the focus,
     * exposure and white-balance groups asked for. Values the shot does not hold are left out.
     */
    protected List<RecallEntry> getRecallList(boolean doFocus, boolean doExposure, boolean doWb, boolean zoomFirst) {
        synchronized (shotLock) {
            List<RecallEntry> recallList = new ArrayList<>();
            if (zoomFirst) {
                addEntries(recallList, getShotZoomParameters());
            }
            addEntries(recallList, getShotPanTiltParameters());
            if (!zoomFirst) {
                addEntries(recallList, getShotZoomParameters());
            }
            if (doFocus) {
                addFocusRecallSettings(recallList);
            }
            if (doExposure) {
                addEntries(recallList, getShotExposureParameters());
            }
            if (doWb) {
                addEntries(recallList, getShotWbParameters());
            }
            return recallList;
        }
    }

    /**
     * Drops values of params that are not store parameters, then checks that every pan/tilt and
     * zoom param can be recalled, appending the missing ones to missingStrBuilder. Sets the state.
     *
     * @return true when nothing is missing
     */
    public boolean validateAndCleanShotData(StringBuilder missingStrBuilder, AllInOneProtocolAdapter protocolAdapter) {
        synchronized (shotLock) {
            values.keySet().retainAll(Arrays.asList(getShotStoreParameters()));
            List<String> missing = new ArrayList<>();
            for (String[] group : new String[][] {getShotPanTiltParameters(), getShotZoomParameters()}) {
                for (String oid : group) {
                    if (getRecallValue(oid) == null) {
                        missing.add(oid);
                    }
                }
            }
            if (!missing.isEmpty()) {
                if (missingStrBuilder.length() > 0) {
                    missingStrBuilder.append(", ");
                }
                missingStrBuilder.append(String.join(", ", missing));
            }
            state = values.isEmpty() ? ShotState.EMPTY : missing.isEmpty() ? ShotState.FULL : ShotState.PARTIAL;
            return missing.isEmpty();
        }
    }

    /**
     * Adds the focus group's entries.
     */
    protected void addFocusRecallSettings(List<RecallEntry> recallList) {
        addEntries(recallList, getShotFocusParameters());
    }

    /** @return the params whose values a shot stores */
    protected abstract String[] getShotStoreParameters();

    /** @return the pan/tilt params recalled */
    protected abstract String[] getShotPanTiltParameters();

    /** @return the zoom params recalled */
    protected abstract String[] getShotZoomParameters();

    /** @return the focus params recalled */
    protected abstract String[] getShotFocusParameters();

    /** @return the exposure params recalled */
    protected abstract String[] getShotExposureParameters();

    /** @return the white-balance params recalled */
    protected abstract String[] getShotWbParameters();

    /** @return a new empty shot of the same kind */
    protected abstract Shot getNewShot(int shotId);

    /**
     * @return the entries to send, in order, to recall this shot
     */
    public abstract List<RecallEntry> getRecallData(boolean focusOverride, boolean focusAuto,
            boolean exposureOverride, boolean exposureFullAuto, boolean whitebalanceOverride,
            boolean whitebalanceAuto, int zoomNow);

    private void addEntries(List<RecallEntry> recallList, String[] oids) {
        synchronized (shotLock) {
            for (String oid : oids) {
                Object value = getRecallValue(oid);
                if (value != null) {
                    recallList.add(new RecallEntry(oid, value));
                }
            }
        }
    }

    private Object getRecallValue(String oid) {
        Object value = values.get(oid);
        if (value == null) {
            Object pan = values.get(oid + ".pan");
            Object tilt = values.get(oid + ".tilt");
            if (pan != null && tilt != null) {
                value = new Object[] {pan, tilt};
            }
        }
        return value;
    }

    private boolean holdsAny(String[] oids) {
        synchronized (shotLock) {
            for (String oid : oids) {
                if (values.containsKey(oid)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static boolean isOptionOn(AllInOneCameraModel model, String oid) {
        Object value = model.getParamValue(oid);
        return value instanceof Number && ((Number) value).intValue() != 0;
    }
}
