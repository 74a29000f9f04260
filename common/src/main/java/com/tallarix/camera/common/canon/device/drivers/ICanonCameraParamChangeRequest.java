package com.tallarix.camera.common.canon.device.drivers;

/**
 * Provides access to data in a Canon camera parameter change request.
 *
 */
public interface ICanonCameraParamChangeRequest {

	/**
	 *
	 * @return the Canon camera path to send to the camera to execute the request.
	 */
	String getUrlString();

	/**
	 * @return the OID in URL/STR format.
	 */
	String getOidString();

	/**
	 * @return True if OID allows updates from generic Canon responses.
	 */
	boolean isUpdateAllowed();

	/**
	 * @param updateAllowed True if OID allows updates from generic Canon
	 *                      responses.
	 */
	void setUpdateAllowed(boolean updateAllowed);

	/**
	 * @return True if the OID update should be ignored.
	 */
	boolean isRejectChange();

	/**
	 * @param rejectChange True if the OID update should be ignored.
	 */
	void setRejectChange(boolean rejectChange);

	/**
	 * @return True if this is a polling message.
	 */
	boolean isPollingMessage();

	/**
	 * @param isPolling the isPolling to set
	 */
	void setPolling(boolean isPolling);

	/**
	 *
	 * @return True if this request should have a method
	 */
	boolean isCmdMessage();

	/**
	 * @return Count of the number of times this has been attempted.
	 */
	public int getRetries();

	/**
	 * Update the retry count.
	 *
	 * @param retries New retry count value for the request.
	 */
	public void setRetries(int retries);

	/**
	 * @return True if this request should be retried after a failure.
	 */
	public boolean retryOnFail();

	/**
	 * Set the values from the given parameter change request.
	 *
	 * @param paramChangeRequest Request to set the values from.
	 */
	void updateFrom(ICanonCameraParamChangeRequest paramChangeRequest);

}
