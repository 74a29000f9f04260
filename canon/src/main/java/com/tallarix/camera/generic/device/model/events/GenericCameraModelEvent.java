package com.tallarix.camera.generic.device.model.events;

/**
 * An event of a camera model: a value the camera reported for an OID.
 */
public class GenericCameraModelEvent {

    private final String eventType;
    private final String oid;
    private final Object oldValue;
    private final Object newValue;

    /**
     * @param eventType e.g. "EVT_CAMCHANGE", "EVT_AXISSTATUSUPDATE", "EVT_CAMSETTINGUPDATE"
     * @param oid the OID concerned
     * @param oldValue the previous value, null when not known
     * @param newValue the new value
     */
    public GenericCameraModelEvent(String eventType, String oid, Object oldValue, Object newValue) {
        this.eventType = eventType;
        this.oid = oid;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public String toString() {
        return eventType + " " + oid + ": " + oldValue + " -> " + newValue;
    }
}
