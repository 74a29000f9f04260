package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.common.canon.device.drivers.ICanonCameraParamChangeRequest;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;

/**
 * Object representing a queued message send request for a camera using the Canon HTTP
 * command interface.
 */
public final class CanonCameraParamChangeRequest extends GenericCameraParamChangeRequest implements ICanonCameraParamChangeRequest {

	/** Empty byte payload for generic parameter change request cannot be null */
	private static final byte[] EMPTY_BYTES = new byte[0];
	
	/** String sent to the camera over HTTP */
    private String urlString;

    /**
     * Initialise new change parameter request.
     * @param oidString Camera model OID of parameter 
     * @param urlString URL string sent to the camera
     * @param isCmd true if this is a command
     * @param updateAllowed true if a queued request may be updated from a newer one
     * @param rejectChange true if the change should be rejected
     */
    private CanonCameraParamChangeRequest(String oidString, String urlString, boolean isCmd, boolean updateAllowed, boolean rejectChange) {
    	// The byte payload is always empty and the priority value is 0; the URL string carries the
    	// message instead.
    	super(oidString, 0, EMPTY_BYTES, isCmd, updateAllowed, false, false, rejectChange);
        // Not final; updateFrom replaces it when a newer request is merged in.
        this.urlString = urlString;
    }

    /**
     * Request for a command: not a poll, and a queued one may be updated from a newer one.
     * @param oidString Camera model OID of parameter
     * @param urlString URL string sent to the camera
     * @return the new request
     */
    public static CanonCameraParamChangeRequest getRequestForCommand(String oidString, String urlString) {
    	return new CanonCameraParamChangeRequest(oidString, urlString, true, true, false);
    }

    /**
     * Request for an inquiry.
     * @param oidString Camera model OID of parameter
     * @param urlString URL string sent to the camera
     * @param isPoll true if the inquiry is part of polling
     * @return the new request
     */
    public static CanonCameraParamChangeRequest getRequestForInquiry(String oidString, String urlString, boolean isPoll) {
    	final CanonCameraParamChangeRequest req = new CanonCameraParamChangeRequest(oidString, urlString, false, true, false);
    	req.setPolling(isPoll);
    	return req;
    }

    /**
     * Message payload to be sent to the camera.
     * @return Message payload object
     */
    public String getUrlString() { return urlString; }

    @Override
    public void updateFrom(GenericCameraParamChangeRequest req) {
    	super.updateFrom(req);
    	// The URL is copied only from Canon requests. Other request types update only the base
    	// fields.
    	if (req instanceof CanonCameraParamChangeRequest) {
			final CanonCameraParamChangeRequest canonRequest = (CanonCameraParamChangeRequest) req;
			this.urlString = canonRequest.getUrlString();              
    	}
    }
    
    public void updateFrom(ICanonCameraParamChangeRequest req) {
    	// The argument must also be a GenericCameraParamChangeRequest, or the cast throws
    	// ClassCastException.
    	updateFrom((GenericCameraParamChangeRequest) req);
    }
}
