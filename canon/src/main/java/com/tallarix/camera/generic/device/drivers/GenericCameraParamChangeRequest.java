package com.tallarix.camera.generic.device.drivers;

import java.util.Objects;

/**
 * A queued message send request for one camera OID.
 */
public class GenericCameraParamChangeRequest {

    /** Times a request that retries on failure is sent again at most */
    private static final int MAX_RETRIES = 3;

    private final String oidString;
    private final int priority;
    private byte[] payload;
    private final boolean isCmd;
    private boolean updateAllowed;
    private boolean isPolling;
    private final boolean retryOnFail;
    private boolean rejectChange;
    private int retries;

    /**
     * @param oidString camera model OID of the param
     * @param priority priority of the request
     * @param payload message payload, not null
     * @param isCmd true for a command, false for an inquiry
     * @param updateAllowed true if a queued request may be updated from a newer one
     * @param isPolling true if this is a polling message
     * @param retryOnFail true if the request is sent again after a failure
     * @param rejectChange true if the change should be rejected
     */
    public GenericCameraParamChangeRequest(String oidString, int priority, byte[] payload, boolean isCmd,
            boolean updateAllowed, boolean isPolling, boolean retryOnFail, boolean rejectChange) {
        this.oidString = oidString;
        this.priority = priority;
        this.payload = Objects.requireNonNull(payload, "payload");
        this.isCmd = isCmd;
        this.updateAllowed = updateAllowed;
        this.isPolling = isPolling;
        this.retryOnFail = retryOnFail;
        this.rejectChange = rejectChange;
    }

    public String getOidString() {
        return oidString;
    }

    public boolean isCmdMessage() {
        return isCmd;
    }

    public boolean isPollingMessage() {
        return isPolling;
    }

    public void setPolling(boolean isPolling) {
        this.isPolling = isPolling;
    }

    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    public void setUpdateAllowed(boolean updateAllowed) {
        this.updateAllowed = updateAllowed;
    }

    public boolean isRejectChange() {
        return rejectChange;
    }

    public void setRejectChange(boolean rejectChange) {
        this.rejectChange = rejectChange;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * @return true if the request retries on failure and has retries left
     */
    public boolean retryOnFail() {
        return retryOnFail && retries < MAX_RETRIES;
    }

    /**
     * Takes the payload and the reject flag of a newer request for the same OID; the retry
     * count starts again.
     */
    public void updateFrom(GenericCameraParamChangeRequest req) {
        this.payload = req.payload;
        this.rejectChange = req.rejectChange;
        this.retries = 0;
    }

    @Override
    public String toString() {
        return oidString + (isCmd ? " cmd" : " inq") + (isPolling ? " poll" : "") + " p" + priority
                + " " + payload.length + "B";
    }
}
