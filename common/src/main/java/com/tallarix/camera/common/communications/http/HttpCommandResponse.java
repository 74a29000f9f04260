/*
 * Holds the outcome of one HTTP command: a success flag, either an HTTP status or one of the
 * negative FAILURE_ codes, a message and the response lines. setCameraError can later mark the
 * response as a camera error, which clears success and replaces the message.
 */
package com.tallarix.camera.common.communications.http;

import java.net.HttpURLConnection;

public class HttpCommandResponse implements IHttpCommandResponse {

	/**
	 * Negative codes cannot clash with HTTP status codes, so one responseCode field carries either
	 * kind.
	 */
	public static final int FAILURE_NO_HOST = -1;
	public static final int FAILURE_TIMEOUT = -2;
	public static final int FAILURE_BAD_URL = -3;
	public static final int FAILURE_IO = -4;
	public static final int FAILURE_READ_RESPONSE = -5;
	public static final int FAILURE_NO_RESPONSE = -6;

	protected boolean success;
	protected final int responseCode;
	protected String responseMessage;
	/**
	 * May be null, as failure responses pass no data; the array is stored as given.
	 */
	protected final String[] respData;
	private boolean isErrorResponse;
	private int errorCode; // only valid if isErrorResponse is true.

	public HttpCommandResponse(boolean success, int responseCode, String responseMessage, String[] respData) {
		this.responseCode = responseCode;
		this.respData = respData;
		this.success = success;
		this.responseMessage = responseMessage;
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public boolean isResponseOk() {
		// Looks only at the code, so a 200 response later marked as a camera error still reports
		// OK.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isBadAuth() {
		if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isForbidden() {
		if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isResponseTimeout() {
		// Requires success to be false, so a success response that happens to carry this code is
		// not reported as a timeout.
		if (!success && responseCode == FAILURE_TIMEOUT) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isResponseIOError() {
		// FAILURE_IO and FAILURE_READ_RESPONSE both count as IO errors; FAILURE_NO_RESPONSE does
		// not.
		if (!success && (responseCode == FAILURE_IO || responseCode == FAILURE_READ_RESPONSE)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String getResponseMessage() {
		return responseMessage;
	}

	@Override
	public String[] getRespData() {
		return respData;
	}

	@Override
	public void setCameraError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.responseMessage = errorMessage;
		this.isErrorResponse = true;
		this.success = false;
	}

	@Override
	public boolean isCameraError() {
		return isErrorResponse;
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

}
