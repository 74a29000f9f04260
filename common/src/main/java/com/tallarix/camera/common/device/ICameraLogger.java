/*
 * Logging contract for camera devices, with one method per severity level plus exception logging,
 * and a static helper that prints byte arrays as hex.
 */
package com.tallarix.camera.common.device;

import jakarta.xml.bind.DatatypeConverter;

public interface ICameraLogger {
	
	static String getByteString(byte[] value) {
		// A null array gives an empty string, so callers can log possibly absent byte fields
		// directly.
		if (value == null)
			return "";
		return DatatypeConverter.printHexBinary(value);
	}
	
	void error(String toLog);
	void warn(String toLog);
	void info(String toLog);
	void debug(String toLog);
	void user(String toLog);
	void exception(Exception e, String toLog);
	
}
