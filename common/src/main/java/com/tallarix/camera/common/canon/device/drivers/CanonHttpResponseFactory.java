package com.tallarix.camera.common.canon.device.drivers;

import com.tallarix.camera.common.communications.http.IHttpResponseFactory;

/**
 * Canon specific HTTP Response factory constructs CanonHttpCommandResponse
 * instances
 *
 */
public class CanonHttpResponseFactory implements IHttpResponseFactory {

	/** Instance of a factory */
	private static CanonHttpResponseFactory instance;

	/**
	 * Get the singleton instance of the factory.
	 * 
	 * @return the CanonHttpResponseFactory instance.
	 */
	public static synchronized CanonHttpResponseFactory getResponseFactory() {

		// The method is synchronized so concurrent first calls still create a single instance. All
		// connections share it, and it holds no state.
		if (instance == null) {
			instance = new CanonHttpResponseFactory();
		}

		return instance;
	}

	/**
	 * Construct a CanonHttpResponseFactory.
	 */
	private CanonHttpResponseFactory() {
		super();
	}

	@Override
	public CanonHttpCommandResponse getSuccessResponse(int responseCode, String responseMessage, String[] respData) {

		return new CanonHttpCommandResponse(true, responseCode, responseMessage, respData);
	}

	@Override
	public CanonHttpCommandResponse getFailureResponse(int failReason, String errorMessage) {

		// failReason is stored as the response code, and a failure never carries response data.
		return new CanonHttpCommandResponse(false, failReason, errorMessage, null);
	}
}
