package com.tallarix.camera.common.canon.device.drivers;

import com.tallarix.camera.common.communications.http.HttpCommandResponse;

/**
 * A HTTP response message from the Canon camera
 *
 */
public class CanonHttpCommandResponse extends HttpCommandResponse {


	/** HTTP Response code for server overload errors. */
	public static final int HTTP_OVERLOADED = 503;

	/** No errors. */
	public static final int CAM_OK = 0;

	/** Cameracontrol mode is Right Panel. */
	public static final int ERROR_CAM_CONTROL_RIGHT = 301;

	/** Cameracontrol mode has timed out. */
	public static final int ERROR_CAM_CONTROL = 303;

	/** Command not implemented in the camera. */
	public static final int ERROR_CMD_UNKNOWN = 401;

	/** Parameter value not correct for the command. */
	public static final int ERROR_PARAM_VAL = 403;

	/** Time out. */
	public static final int ERROR_TIMEOUT = 404;

	/** Parameter missing. */
	public static final int ERROR_MISSING_PARAM = 406;

	/** Operation Conflict. */
	public static final int ERROR_OPERATION_CONFLICT = 408;

	/** Unknown Session ID. */
	public static final int ERROR_UNKNOWN_SESSION = 501;

	/** Count of clients reached maximum. */
	public static final int ERROR_CLIENT_COUNT = 503;

	/** Insufficient privilege. */
	public static final int ERROR_INSUFFICIENT_PRIVILEGE = 507;

	/** Connection refused because someone else is controlling the camera. */
	public static final int ERROR_REFUSED = 508;

	/** Stanby mode. */
	public static final int ERROR_STANDBY = 509;

	/** Switching to standby mode. */
	public static final int ERROR_SWITCHING_STANDBY = 510;

	/** Switching to idle mode. */
	public static final int ERROR_SWITCHING_IDLE = 511;

	/**
	 * Create a HTTP response for a processed message.
	 *
	 * @param success         Success state
	 * @param responseCode    The http response code received in response to the
	 *                        message.
	 * @param responseMessage The http response message text
	 * @param respData        the response data excluding HTTP data and Canon
	 *                        status.
	 */
	public CanonHttpCommandResponse(boolean success, int responseCode, String responseMessage, String[] respData) {
		super(success, responseCode, responseMessage, respData);
	}

	/**
	 *
	 * @return True if the http reponse code indicates server overload
	 */
	public boolean isOverloaded() {

		// This compares the HTTP status code. The camera error 503 (ERROR_CLIENT_COUNT) is checked
		// separately through getErrorCode().
		if (responseCode == HTTP_OVERLOADED) {

			return true;
		}

		return false;
	}

	/**
	 *
	 * @return True if the response is because a new connection has been attempted
	 *         after the limit of concurrent connections has been exceeded.
	 */
	public boolean isMaxConnectionsExceeded() {

		// This uses the same number as HTTP_OVERLOADED, but reads getErrorCode() rather than
		// responseCode, so the two checks are independent.
		if (getErrorCode() == ERROR_CLIENT_COUNT) {

			return true;
		}
		return false;
	}

	/**
	 *
	 * @return True if the session ID in the message is not known to the camera.
	 */
	public boolean isSessionUnknown() {

		if (getErrorCode() == ERROR_UNKNOWN_SESSION) {

			return true;
		}

		return false;
	}
}
