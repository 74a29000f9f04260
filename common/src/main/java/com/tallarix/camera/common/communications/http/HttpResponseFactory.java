/*
 * Lazily created singleton that builds HttpCommandResponse objects: success responses carrying a
 * status code and data, and failure responses carrying a reason code and no data.
 */
package com.tallarix.camera.common.communications.http;

public class HttpResponseFactory implements IHttpResponseFactory {

	private static HttpResponseFactory instance;

	/**
	 * Get the singleton instance of the factory.
	 * @return the factory instance, will never be null.
	 */
	public static synchronized HttpResponseFactory getResponseFactory() {
	  // The method is synchronized, so concurrent first calls create a single instance.
	  if (instance == null) {
	    instance = new HttpResponseFactory();
	  }
	  return instance;
	}

	private HttpResponseFactory(){

	}

	@Override
	public IHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData) {
		return new HttpCommandResponse(true, responseCode, responseMessage, respData);
	}

	@Override
	public IHttpCommandResponse getFailureResponse(int failReason, String errorMessage) {
		return new HttpCommandResponse(false, failReason, errorMessage, null);
	}

}
