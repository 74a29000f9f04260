/*
 * Checked exception that IParamUpdateHandler's value and constraint updates can throw; each
 * constructor hands its arguments unchanged to the matching Exception constructor.
 */
package com.tallarix.camera.common.protocol;

public class MessageHandlerException extends Exception {
	
	/**
	 * A fixed serial ID keeps serialized instances readable while the class stays unchanged.
	 */
	private static final long serialVersionUID = 8500512977985489433L;

	public MessageHandlerException() {
		super();
	}

	public MessageHandlerException(String message) {
		super(message);
	}

	public MessageHandlerException(Throwable cause) {
		super(cause);
	}

	public MessageHandlerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Lets callers turn off suppression or stack-trace capture.
	 */
	public MessageHandlerException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
