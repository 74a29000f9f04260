/*
 * Read access to one HTTP command's outcome, plus setCameraError for marking a camera-reported
 * error.
 */
package com.tallarix.camera.common.communications.http;

public interface IHttpCommandResponse {

	boolean isResponseOk();
	boolean isSuccess();
	void setCameraError(int errorCode, String errorMessage);
	boolean isCameraError();
	int getErrorCode();
	int getResponseCode();
	String[] getRespData();
	String getResponseMessage();

}
