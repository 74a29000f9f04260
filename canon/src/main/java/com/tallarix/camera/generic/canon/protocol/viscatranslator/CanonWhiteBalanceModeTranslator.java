/*
 * Maps white balance mode between the gateway's integer codes and the camera's mode strings,
 * accepting only an Integer toward the device and only a String from it; null or any other type
 * throws IllegalArgumentException.
 */
package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;

public class CanonWhiteBalanceModeTranslator extends GatewayNoChangeTranslator {

	@Override
	public Object convertValueForDevice(String deviceParamOid, Object requestedValue)
	{
		if (requestedValue instanceof Integer)
		{
			int reqVal = (Integer)requestedValue;
			// Only 5 selects manual; every other integer, e.g. 3, becomes "auto".
			if (reqVal == 5)	// manual
				return "manual";
			else	// 0: auto
				return "auto";
		}
		else
			throw new IllegalArgumentException("Invalid requested value for white balance mode at VISCA gateway for Canon camera");
	}
	
	@Override
	public Object convertValueFromDevice(String deviceParamOid, Object reportedValue)
	{
		if (reportedValue instanceof String)
		{
			String repVal = (String)reportedValue;
			// The wb_a and wb_b presets also report as 0, so writing that value back sends "auto"
			// rather than the preset; any other string, even an unrecognised one, reports as 5.
			if ("auto".equals(repVal) || "wb_a".equals(repVal) || "wb_b".equals(repVal))
				return 0;	// auto or some specific preset
			else
				return 5;	// manual
		}
		else
			throw new IllegalArgumentException("Invalid reported value for white balance mode at VISCA gateway for Canon camera");
	}

}
