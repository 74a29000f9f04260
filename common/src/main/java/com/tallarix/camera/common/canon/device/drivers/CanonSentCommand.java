package com.tallarix.camera.common.canon.device.drivers;

import com.tallarix.camera.common.device.ICameraLogger;

/**
 * Wraps a command sent to the camera and maintains the state and the result
 * for the command for the caller. Supports receiving a response from the
 * camera, timeout and resending the same message sequence number. Also
 * supports failure cases where the message cannot be sent, the response is
 * identified as an error from the camera, or an error occurs trying to
 * receive the response from the camera.
 */
public class CanonSentCommand {

	/**
	 * The overall state of the message execution used to determine completion
	 * status.
	 */
	private enum SendResult {
		/**
		 * The result stays INPROGRESS until setComplete runs. close() may log a command that is
		 * still INPROGRESS.
		 */
		INPROGRESS, SUCCESS, TIMEOUT, SEND_ERR, CAM_ERR, RX_ERR
	};

	/** Field separator. */
	private static String SEP = "\t";

	/** OID for the command request or response. */
	private String oid;

	/**
	 * Parameter change request for the sent command.
	 */
	private ICanonCameraParamChangeRequest req;

	/** flag set if this is a polling message */
	private boolean isPoll;

	/** Timestamp of when the message was sent. */
	private long sendTimeStamp = -1;

	/** Time taken to complete the message or fail. */
	private int completeTimeMillis = -1;

	/** Overall state or result of message processing. */
	private SendResult result = SendResult.INPROGRESS;

	/** True if the message timed out rather than failing immediately. */
	private boolean timeOut = false;

	/** Flag indicating the command and its response have been processed. */
	private boolean complete = false;

	/** Flag set if a timeout error occurs and this is a resent message. */
	private boolean isResent = false;

	/** Logger for activity logging. */
	private ICameraLogger log;

	/**
	 * Create a CanonSentCommand for a set response.
	 *
	 * @param oid         OID string
	 * @param canPoll     Flag indicating the method can be polled
	 * @param paramChange Parameter change request to execute.
	 * @param log         logger for activity logging.
	 */
	public CanonSentCommand(String oid, boolean canPoll, ICanonCameraParamChangeRequest paramChange, ICameraLogger log) {
		super();

		this.oid = oid;
		this.isPoll = canPoll;
		this.req = paramChange;

		this.log = log;
	}

	/**
	 * @return the oid
	 */
	public String getOid() {
		return oid;
	}

	/**
	 * @return the parameter change request for the sent message.
	 */
	public ICanonCameraParamChangeRequest getRequest() {
		return req;
	}

	/**
	 *
	 * @return Flag indicating the sent command is complete.
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * @return True if this is a poll message.
	 */
	public boolean isPoll() {
		return isPoll;
	}

	/**
	 * @return the isResent
	 */
	public boolean isResent() {
		return isResent;
	}

	/**
	 * Call once the command has been sent to the camera.
	 */
	public void sent() {
		// Record the send time used for timeout and completion timing.
		sendTimeStamp = System.currentTimeMillis();
	}

	/**
	 * Caller has received a response from the camera indicating the command
	 * failed.
	 *
	 * @param errMsg of error.
	 */
	public void receivedError(String errMsg) {

		logMessageError(errMsg);
		setComplete(SendResult.CAM_ERR);
	}

	/**
	 * Call when the caller has received a complete response from the camera.
	 */
	public void completeReceived() {
		setComplete(SendResult.SUCCESS);
	}

	/**
	 * Call this if an error occurs while sending the command to the camera.
	 *
	 * @param errMsg of send error.
	 */
	public void sendError(String errMsg) {
		logMessageError( errMsg);
		setComplete(SendResult.SEND_ERR);
	}

	/**
	 * Call this if an error occurs receiving the response.
	 *
	 * @param errMsg If reading the response failed.
	 */
	public void rxError(String errMsg) {
		logMessageError( errMsg);
		setComplete(SendResult.RX_ERR);
	}

	/**
	 * Caller has timed out or doesn't wish to wait for a reponse longer.
	 *
	 * @param resend Flag indicating this isn't a complete time out, the message is
	 *               being resent with the same sequence number.
	 */
	public void timeout(boolean resend) {
		// A resend does not complete the command. A later response, error or resendTimeout()
		// settles it.
		if (resend) {
			logMessageError(
					"Timeout declared after " + (System.currentTimeMillis() - sendTimeStamp)
					+ " resending message with same sequence number.");
			this.isResent = true;
		} else {
			logMessageError(
					"Timeout declared after " + (System.currentTimeMillis() - sendTimeStamp) + " discarding message.");
			this.timeOut = true;
			setComplete(SendResult.TIMEOUT);
		}
	}

	/**
	 * Caller has timed out waiting for a response to a resent command.
	 */
	public void resendTimeout() {

		logMessageError("Timeout declared for resent message after " + (System.currentTimeMillis() - sendTimeStamp) + " discarding message.");
		this.timeOut = true;
		setComplete(SendResult.TIMEOUT);
	}

	/**
	 * Finalize the command status (call this when the command is discarded
	 * before it was completed). Logs the results if not already complete.
	 */
	public void close() {
		// Completed commands were already logged in setComplete, so only unfinished ones are
		// logged here, with their result still INPROGRESS.
		if (!complete) {
			// Not completed, log it.
			if (completeTimeMillis < 0) {
				// Durations are measured from sent(), so sent() must be called before any
				// completion or timeout call.
				completeTimeMillis = (int) (System.currentTimeMillis() - sendTimeStamp);
			}
			logResults();
		}
	}

	/**
	 * Once the sent command has been resolved, call this to indicate that it is
	 * finalised, and to log it.
	 *
	 * @param result of the send attempt.
	 */
	private void setComplete(SendResult result) {
		this.result = result;
		// The int cast wraps for durations over 2147483647 ms (about 24.8 days).
		completeTimeMillis = (int) (System.currentTimeMillis() - sendTimeStamp);
		// Nothing stops a second completion call. A later one overwrites the result and time and
		// logs again.
		complete = true;
		logResults();
	}

	/**
	 * Logs the full status of the send if it was not successful.
	 */
	private void logResults() {

		StringBuilder sb = new StringBuilder();
		sb.append("MSTAT").append(SEP);
		sb.append(oid).append(SEP);
		sb.append(result).append(SEP);
		// "TO" appears only after timeout(false) or resendTimeout(), and "GD" otherwise.
		sb.append(timeOut ? "TO" : "GD").append(SEP);
		sb.append(completeTimeMillis).append(SEP);
		// Successful commands write no line. A failure writes something like
		// "MSTAT<TAB>oid<TAB>TIMEOUT<TAB>TO<TAB>1500<TAB>".
		if (result != SendResult.SUCCESS) {
			log.debug(sb.toString());
		}
	}

	/**
	 * Called if any errors occur to log an error with the caller Oid.
	 * @param errMsg to log.
	 */
	private void logMessageError(String errMsg) {

		log.warn("Failed to send message with OID " + oid + ": " + errMsg);
	}
}
