// Stand-in for the host SDK's ParameterEncodingException.
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParameterEncodingException(String msg) {
		super(msg);
	}
}
