/*
 * Builds success responses with data, and failure responses from a reason code and message.
 */
package com.tallarix.camera.common.communications.http;

public interface IHttpResponseFactory {

	IHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData);
	IHttpCommandResponse getFailureResponse(int failReason, String errorMessage);
}
