// Stand-in for the host SDK's ExternalObjectException.
package com.tallarix.gear.device;

public class ExternalObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExternalObjectException(String msg) {
		super(msg);
	}

	public ExternalObjectException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
