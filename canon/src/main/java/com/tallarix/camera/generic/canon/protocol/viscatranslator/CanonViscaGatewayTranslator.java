/*
 * Registers, once per process, which translator handles each gateway parameter OID for a Canon
 * camera behind a VISCA gateway, and hands them out by exact OID. The single instance is created
 * lazily by getGatewayTranslator, and its constructor fills the map through populateMap.
 * getTranslator then returns the registered translator or, for any OID not registered, one shared
 * GatewayNoChangeTranslator.
 */
package com.tallarix.camera.generic.canon.protocol.viscatranslator;

import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.protocol.translator.GatewayNoChangeTranslator;
import com.tallarix.camera.generic.protocol.translator.GatewayScaleTranslator;

import java.util.HashMap;

public class CanonViscaGatewayTranslator implements IGatewayTranslatorMap {
	/**
	 * Scale values handed to the zoom, focus and pan/tilt velocity translators in populateMap; the
	 * colour gain maximum goes to the colour gain translator together with 1023.
	 */
	public static final int VISCA_GW_PANTILT_VEL_SCALE = 416;
	public static final int VISCA_GW_FOCUS_VEL_SCALE = 9;
	public static final int VISCA_GW_ZOOM_VEL_SCALE = 18;
	public static final int VISCA_GW_COLORGAIN_MAX = 255;
	// map of translators
	private final HashMap<String, IGatewayTranslator> translatorMap = new HashMap<String, IGatewayTranslator>();
	private final IGatewayTranslator defaultTranslator = new GatewayNoChangeTranslator();
	/**
	 * Holds the lazily created instance and stays null until the first getGatewayTranslator call.
	 */
	private static CanonViscaGatewayTranslator single = null;

	/**
	 * Synchronized so that two threads calling this first at the same time cannot each build and
	 * fill a separate map.
	 */
	public static synchronized CanonViscaGatewayTranslator getGatewayTranslator()
	{
		if (single == null)
			single = new CanonViscaGatewayTranslator();
		
		return single;
	}
	// private constructor
	private CanonViscaGatewayTranslator()
	{
		populateMap();
	}
	
	protected void addToMap(String gatewayOid, IGatewayTranslator translator)
	{
		translatorMap.put(gatewayOid, translator);
	}

	protected void removeFromMap(String gatewayOid)
	{
		translatorMap.remove(gatewayOid);
	}
	
	protected void populateMap()
	{
		// One no-change instance is reused for every inc/dec, fixed-speed, position and preset
		// entry below.
		GatewayNoChangeTranslator noChange = new GatewayNoChangeTranslator();
		
		// The HashMap matches keys exactly, so each .inc and .dec variant is its own key and does
		// not pick up the base OID's translator.
		addToMap("paintbox.autoexposure.mode", new CanonAutoExposureTranslator());
		addToMap("paintbox.iris.control.dec", noChange);
		addToMap("paintbox.iris.control.inc", noChange);
		addToMap("paintbox.iris.control", new CanonIrisTranslator());
		addToMap("paintbox.mastergain.dec", noChange);
		addToMap("paintbox.mastergain.inc", noChange);
		addToMap("paintbox.mastergain", new CanonMasterGainTranslator());
		addToMap("paintbox.shutter.preset.dec", noChange);
		addToMap("paintbox.shutter.preset.inc", noChange);
		addToMap("paintbox.shutter.preset", new CanonShutterTranslator());
		addToMap("paintbox.whitebalance.mode", new CanonWhiteBalanceModeTranslator());
		// A single instance serves both the red and blue gain OIDs.
		CanonColorGainTranslator colorTranslator = new CanonColorGainTranslator(VISCA_GW_COLORGAIN_MAX, 1023);
		addToMap("paintbox.whitebalance.gain.r.dec", noChange);
		addToMap("paintbox.whitebalance.gain.r.inc", noChange);
		addToMap("paintbox.whitebalance.gain.r", colorTranslator);
		addToMap("paintbox.whitebalance.gain.b.dec", noChange);
		addToMap("paintbox.whitebalance.gain.b.inc", noChange);
		addToMap("paintbox.whitebalance.gain.b", colorTranslator);
		addToMap("ptzjoystick.vel.zoom.tele.fixed", noChange);
		addToMap("ptzjoystick.vel.zoom.wide.fixed", noChange);
		addToMap("ptzjoystick.vel.zoom", new GatewayScaleTranslator("ptzjoystick.vel.zoom", "ptzjoystick.vel.zoom", VISCA_GW_ZOOM_VEL_SCALE, true));
		addToMap("ptzjoystick.pos.zoom", noChange);
		addToMap("ptzjoystick.focus.auto_on", new CanonOnOffStringTranslator("manual", "auto"));
		addToMap("ptzjoystick.vel.focus.far.fixed", noChange);
		addToMap("ptzjoystick.vel.focus.near.fixed", noChange);
		addToMap("ptzjoystick.vel.focus", new GatewayScaleTranslator("ptzjoystick.vel.focus", "ptzjoystick.vel.focus", VISCA_GW_FOCUS_VEL_SCALE, true));
		addToMap("ptzjoystick.pos.focus", noChange);
		addToMap("ptzjoystick.vel.pantilt", new CanonPanTiltVelTranslator(VISCA_GW_PANTILT_VEL_SCALE));
		addToMap("camera.preset.cut", noChange);
		addToMap("camera.preset.set", noChange);
		addToMap("camera.preset.reset", noChange);
		addToMap("camera.power.on", new CanonOnOffStringTranslator("standby", "idle"));
		addToMap("camera.tally.on", new CanonOnOffStringTranslator("off", "on"));
	}
	
	public IGatewayTranslator getTranslator(String gatewayOid)
	{
		// Any OID not registered here gets the shared defaultTranslator rather than null.
		if (translatorMap.containsKey(gatewayOid))
			return translatorMap.get(gatewayOid);
		else
			return defaultTranslator;
	}
}
