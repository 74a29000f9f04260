/*
 * Defines the OID vocabulary, value tables and conversion helpers for one camera type, and plugs
 * that camera into the all-in-one adapter framework through a lazily created singleton. Dotted
 * OIDs are built from one-letter namespaces, a camera index and suffixes. Camera-side mode strings
 * pair by index with display labels in parallel arrays, which are turned into read-only lookup
 * maps while the class loads. Static helpers pack two 16-bit pan/tilt velocities or two 10-bit
 * white-balance gains into one int and unpack them again. Callers get the instance with
 * getInstance, then use updateCameraParam and updateParamConstraint to write values or constraints
 * into a device's Param objects and raise model events. Most framework hooks return fixed or empty
 * lists.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;
import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.canon.device.model.CanonShot;
import com.tallarix.camera.generic.canon.protocol.viscatranslator.CanonViscaGatewayTranslator;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Apart from the video format manager, every table and helper here is static, so it can be used
 * without first getting the instance.
 */
public class CanonXcProtocolAdapter extends AllInOneProtocolAdapter {
	/* Common Parameters - Namespace */
	public static final String SYSTEM_PARAM_PREFIX = "s";
	/**
	 * Each OID below joins these one-letter namespaces with dot-separated segments. For example,
	 * CAMERA_PARAM_PREFIX plus ".1" plus ".me.gain" gives "c.1.me.gain".
	 */
	public static final String CAMERA_PARAM_PREFIX = "c";
	public static final String MENU_PARAM_PREFIX = "m";
	public static final String GENERAL_PARAM_PREFIX = "f";
	public static final String PRESET_PARAM_PREFIX = "p";
	/* Common Parameters - Suffixes */
	public static final String PARAM_LIST_SUFFIX = ".list";
	/**
	 * Suffixes are appended to a base OID to name its companion settings, so CAMERA_GAIN_MIN is
	 * "c.1.me.gain.min". isMinRangeSetting and isMaxRangeSetting test for the .min and .max forms.
	 */
	public static final String PARAM_MIN_SUFFIX = ".min";
	public static final String PARAM_MAX_SUFFIX = ".max";
	public static final String PARAM_MODE_SUFFIX = ".mode";
	public static final String PARAM_ACTION_SUFFIX = ".action";
	public static final String PARAM_INCREMENT_SUFFIX = ".increment";
	
	/* Session setup streaming parameter ids */
    public static final String STREAMING_INFO = SYSTEM_PARAM_PREFIX + "," + CAMERA_PARAM_PREFIX + "," + GENERAL_PARAM_PREFIX + "," + PRESET_PARAM_PREFIX;
    
    // Dashboard parameters
    public static final String CAMERA_STANDBY = GENERAL_PARAM_PREFIX + ".standby";
	/**
	 * CAMERA_SESSION is the bare system namespace "s", so the session, hardware, firmware and
	 * protocol OIDs sit beneath it, e.g. "s.hardware.id". The streaming list above joins four
	 * prefixes with commas into "s,c,f,p".
	 */
	public static final String CAMERA_SESSION = SYSTEM_PARAM_PREFIX;
	public static final String CAMERA_SESSION_PRIORITY = CAMERA_SESSION + ".priority";
	public static final String HARDWARE_INFO = SYSTEM_PARAM_PREFIX + ".hardware";
	public static final String HARDWARE_ID_INFO = HARDWARE_INFO + ".id";
	public static final String HARDWARE_ADDRESS_INFO = HARDWARE_INFO + ".address";
	public static final String FIRMWARE_INFO = SYSTEM_PARAM_PREFIX + ".firmware";
	public static final String PROTOCOL_INFO = SYSTEM_PARAM_PREFIX + ".protocol";

	// Camera parameters
	public static final String CAMERA_ID = "1";
	/**
	 * CAMERA_ID fixes the camera index at 1, so every camera OID below starts with "c.1". Changing
	 * it moves all of them at once.
	 */
	public static final String CAMERA_ID_PREFIX = CAMERA_PARAM_PREFIX + "." + CAMERA_ID;
	public static final String CAMERA_TYPE = CAMERA_ID_PREFIX + ".type";
	public static final String CAMERA_STATUS = CAMERA_ID_PREFIX + ".status";
	public static final String CAMERA_NAME = CAMERA_ID_PREFIX + ".name.utf8";
	
	// Shooting mode parameters
	public static final String CAMERA_SHOOTING_MODE = CAMERA_ID_PREFIX + ".shooting";
	public static final String CAMERA_SHOOTING_MODE_LIST = CAMERA_SHOOTING_MODE + PARAM_LIST_SUFFIX;
	
	// Exposure parameters
	public static final String CAMERA_EXPOSURE_MODE = CAMERA_ID_PREFIX + ".exp";
	public static final String CAMERA_EXPOSURE_MODE_LIST = CAMERA_EXPOSURE_MODE + PARAM_LIST_SUFFIX;
	
	// White balance parameters
	public static final String CAMERA_WHITEBALANCE = CAMERA_ID_PREFIX + ".wb";
	public static final String CAMERA_WB_LIST = CAMERA_WHITEBALANCE + PARAM_LIST_SUFFIX;
	public static final String CAMERA_WB_ACTION = CAMERA_WHITEBALANCE + PARAM_ACTION_SUFFIX;
	public static final String CAMERA_WB_ACTION_LIST = CAMERA_WB_ACTION + PARAM_LIST_SUFFIX;
	public static final String CAMERA_WHITEBALANCE_KELVIN = CAMERA_ID_PREFIX + ".wb.kelvin";
	public static final String CAMERA_WB_KELVIN_LIST = CAMERA_WHITEBALANCE_KELVIN + PARAM_LIST_SUFFIX;
	public static final String CAMERA_WB_GAIN = CAMERA_ID_PREFIX + ".wb.value";

	// Gain parameters
	public static final String CAMERA_GAIN = CAMERA_ID_PREFIX + ".me.gain";
	public static final String CAMERA_GAIN_MIN = CAMERA_GAIN + PARAM_MIN_SUFFIX;
	public static final String CAMERA_GAIN_MAX = CAMERA_GAIN + PARAM_MAX_SUFFIX;
	public static final String CAMERA_GAIN_LIST = CAMERA_GAIN + PARAM_LIST_SUFFIX;
	public static final String CAMERA_GAIN_EXTENDED = CAMERA_GAIN + ".extended";
	public static final String CAMERA_GAIN_MODE = CAMERA_GAIN + PARAM_MODE_SUFFIX;
	public static final String CAMERA_GAIN_MODE_LIST = CAMERA_GAIN_MODE + PARAM_LIST_SUFFIX;
	public static final String CAMERA_GAIN_INCREMENT = CAMERA_GAIN + PARAM_INCREMENT_SUFFIX;
	public static final String CAMERA_GAIN_INCREMENT_LIST = CAMERA_GAIN_INCREMENT + PARAM_LIST_SUFFIX;
	public static final String CAMERA_BLACK = CAMERA_ID_PREFIX + ".blacklevel";
	public static final String CAMERA_BLACK_RED = CAMERA_BLACK + ".red";
	public static final String CAMERA_BLACK_BLUE = CAMERA_BLACK + ".blue";
	
	// Shutter settings
	public static final String CAMERA_SHUTTER = CAMERA_ID_PREFIX + ".me.shutter";
	public static final String CAMERA_SHUTTER_ANGLE = CAMERA_ID_PREFIX + ".me.angle";
	public static final String CAMERA_SHUTTER_CLEARSCAN = CAMERA_ID_PREFIX + ".me.clearscan";
	public static final String CAMERA_SHUTTER_CLEARSCAN_MAX = CAMERA_SHUTTER_CLEARSCAN + PARAM_MAX_SUFFIX;
	public static final String CAMERA_SHUTTER_CLEARSCAN_MIN = CAMERA_SHUTTER_CLEARSCAN + PARAM_MIN_SUFFIX;
	public static final String CAMERA_SHUTTER_LIST = CAMERA_SHUTTER + PARAM_LIST_SUFFIX;
	public static final String CAMERA_SHUTTER_MODE = CAMERA_SHUTTER + PARAM_MODE_SUFFIX;
	public static final String CAMERA_SHUTTER_MODE_LIST = CAMERA_SHUTTER_MODE + PARAM_LIST_SUFFIX;
	public static final String CAMERA_SHUTTER_INCREMENT = CAMERA_SHUTTER + PARAM_INCREMENT_SUFFIX;
	
	// Diaphragm parameters
	public static final String CAMERA_DIAPHRAGM = CAMERA_ID_PREFIX + ".me.diaphragm";
	public static final String CAMERA_DIAPHRAGM_LIST = CAMERA_DIAPHRAGM + PARAM_LIST_SUFFIX;
	public static final String CAMERA_DIAPHRAGM_MODE = CAMERA_DIAPHRAGM + PARAM_MODE_SUFFIX;
	public static final String CAMERA_DIAPHRAGM_MODE_LIST = CAMERA_DIAPHRAGM_MODE + PARAM_LIST_SUFFIX;
	public static final String CAMERA_DIAPHRAGM_INCREMENT = CAMERA_DIAPHRAGM + PARAM_INCREMENT_SUFFIX;
	
	// Iris value parameters
	public static final String CAMERA_IRIS = CAMERA_ID_PREFIX + ".me.iris";
	public static final String CAMERA_IRIS_MAX = CAMERA_IRIS + PARAM_MAX_SUFFIX;
	public static final String CAMERA_IRIS_MIN = CAMERA_IRIS + PARAM_MIN_SUFFIX;
	
	// Neutral density parameters
	public static final String CAMERA_ND_FILTER = CAMERA_ID_PREFIX + ".nd.filter";
	public static final String CAMERA_ND_FILTER_LIST = CAMERA_ND_FILTER + PARAM_LIST_SUFFIX;
	public static final String CAMERA_ND_FILTER_EXTENDED = CAMERA_ND_FILTER + ".extended";
	
	// Photometry parameter
	public static final String CAMERA_PHOTOMETRY = CAMERA_ID_PREFIX + ".me.photometry";
	/**
	 * Written out by repeating the photometry segment instead of reusing CAMERA_PHOTOMETRY, but it
	 * yields the same "c.1.me.photometry.list".
	 */
	public static final String CAMERA_PHOTOMETRY_LIST = CAMERA_ID_PREFIX + ".me.photometry" + PARAM_LIST_SUFFIX;
	
	//Flicker Reduction Parameters
	public static final String CAMERA_FLICKER_REDUCTION_AE = CAMERA_ID_PREFIX + ".ae.flickerreduct";
	/**
	 * Same pattern as photometry: the list OIDs repeat the base segment, giving
	 * "c.1.ae.flickerreduct.list" and "c.1.me.flickerreduct.list".
	 */
	public static final String CAMERA_FLICKER_REDUCTION_AE_LIST = CAMERA_ID_PREFIX + ".ae.flickerreduct" + PARAM_LIST_SUFFIX;
	public static final String CAMERA_FLICKER_REDUCTION_ME = CAMERA_ID_PREFIX + ".me.flickerreduct";
	public static final String CAMERA_FLICKER_REDUCTION_ME_LIST = CAMERA_ID_PREFIX + ".me.flickerreduct" + PARAM_LIST_SUFFIX;
	
	public static final String CAMERA_SPEED_SUFFIX = ".speed";
	
	// Focus parameters
	public static final String CAMERA_FOCUS = CAMERA_ID_PREFIX + ".focus";
    public static final String CAMERA_FOCUS_LIST = CAMERA_FOCUS + PARAM_LIST_SUFFIX;
    public static final String CAMERA_FOCUS_AUTO = CAMERA_FOCUS + ".auto";
    public static final String CAMERA_FOCUS_AUTO_LIST = CAMERA_FOCUS_AUTO + PARAM_LIST_SUFFIX;
    public static final String CAMERA_FOCUS_DETECT = CAMERA_FOCUS + ".detect";
    public static final String CAMERA_FOCUS_DETECT_LIST = CAMERA_FOCUS_DETECT + PARAM_LIST_SUFFIX;
    public static final String CAMERA_FOCUS_ACTION = CAMERA_FOCUS + ".action";
    public static final String CAMERA_FOCUS_ACTION_LIST = CAMERA_FOCUS_ACTION + PARAM_LIST_SUFFIX;
    /**
     * The focus frame OID carries its own fixed frame index of 1: "c.1.focus.frame.1". Its list
     * OID appends ".list" after that index.
     */
    public static final String CAMERA_FOCUS_FRAME = CAMERA_ID_PREFIX + ".focus.frame.1";
    public static final String CAMERA_FOCUS_FRAME_LIST = CAMERA_FOCUS_FRAME + PARAM_LIST_SUFFIX;
    
	public static final String CAMERA_FOCUS_VALUE = CAMERA_ID_PREFIX + ".focus.value";
	public static final String CAMERA_FOCUS_VALUE_MAX = CAMERA_FOCUS_VALUE + PARAM_MAX_SUFFIX;
	public static final String CAMERA_FOCUS_VALUE_MIN = CAMERA_FOCUS_VALUE + PARAM_MIN_SUFFIX;
	public static final String CAMERA_FOCUS_SPEED = CAMERA_ID_PREFIX + ".focus.speed";
	public static final String CAMERA_FOCUS_SPEED_MAX = CAMERA_FOCUS_SPEED + PARAM_MAX_SUFFIX;
	public static final String CAMERA_FOCUS_SPEED_MIN = CAMERA_FOCUS_SPEED + PARAM_MIN_SUFFIX;
	
	// Zoom parameters
	public static final String CAMERA_ZOOM = CAMERA_ID_PREFIX + ".zoom";
	public static final String CAMERA_ZOOM_MAX = CAMERA_ZOOM + PARAM_MAX_SUFFIX;
	public static final String CAMERA_ZOOM_MIN = CAMERA_ZOOM + PARAM_MIN_SUFFIX;
	public static final String CAMERA_ZOOM_SPEED = CAMERA_ZOOM + ".speed";
	/**
	 * Pan, tilt and zoom each follow one layout: a position OID with min/max, plus speed,
	 * speed.dir and speed.pos children. For example, "c.1.zoom.speed.dir".
	 */
	public static final String CAMERA_ZOOM_SPEED_DIR = CAMERA_ZOOM + ".speed.dir";
	public static final String CAMERA_ZOOM_SPEED_POS = CAMERA_ZOOM + ".speed.pos";
	public static final String CAMERA_ZOOM_SPEED_MAX = CAMERA_ZOOM_SPEED + PARAM_MAX_SUFFIX;
	public static final String CAMERA_ZOOM_SPEED_MIN = CAMERA_ZOOM_SPEED + PARAM_MIN_SUFFIX;
	public static final String CAMERA_ZOOM_MODE = CAMERA_ZOOM + PARAM_MODE_SUFFIX;
	public static final String CAMERA_ZOOM_MODE_LIST = CAMERA_ZOOM_MODE + PARAM_LIST_SUFFIX;
    public static final String CAMERA_ZOOM_BOUNDARY = CAMERA_ZOOM + ".d";
	public static final String CAMERA_ZOOM_DIGITAL = CAMERA_ZOOM + ".dzoom";
	public static final String CAMERA_ZOOM_TELECONVERT = CAMERA_ZOOM + ".mag";	
	public static final String CAMERA_ZOOM_TELECONVERT_LIST = CAMERA_ZOOM_TELECONVERT + PARAM_LIST_SUFFIX;	
	
	// Pan Tilt Parameters
	public static final String CAMERA_PAN = CAMERA_ID_PREFIX + ".pan";
	public static final String CAMERA_PAN_MAX = CAMERA_PAN + PARAM_MAX_SUFFIX;
	public static final String CAMERA_PAN_MIN = CAMERA_PAN + PARAM_MIN_SUFFIX;
	public static final String CAMERA_PAN_SPEED = CAMERA_PAN + ".speed";
	public static final String CAMERA_PAN_SPEED_DIR = CAMERA_PAN + ".speed.dir";
	public static final String CAMERA_PAN_SPEED_POS = CAMERA_PAN + ".speed.pos";
	public static final String CAMERA_PAN_SPEED_MAX = CAMERA_PAN_SPEED + PARAM_MAX_SUFFIX;
	public static final String CAMERA_PAN_SPEED_MIN = CAMERA_PAN_SPEED + PARAM_MIN_SUFFIX;
	
	public static final String CAMERA_TILT = CAMERA_ID_PREFIX + ".tilt";
	public static final String CAMERA_TILT_MAX = CAMERA_TILT + PARAM_MAX_SUFFIX;
	public static final String CAMERA_TILT_MIN = CAMERA_TILT + PARAM_MIN_SUFFIX;
	public static final String CAMERA_TILT_SPEED = CAMERA_TILT + ".speed";
	public static final String CAMERA_TILT_SPEED_DIR = CAMERA_TILT + ".speed.dir";
	public static final String CAMERA_TILT_SPEED_POS = CAMERA_TILT + ".speed.pos";
	public static final String CAMERA_TILT_SPEED_MAX = CAMERA_TILT_SPEED + PARAM_MAX_SUFFIX;
	public static final String CAMERA_TILT_SPEED_MIN = CAMERA_TILT_SPEED + PARAM_MIN_SUFFIX;
	
	// Menu Parameters
	public static final String CAMERA_MENU = MENU_PARAM_PREFIX + ".onscreen";
	public static final String CAMERA_MENU_TYPE = MENU_PARAM_PREFIX + ".menu.type";
	/**
	 * These three menu strings have no namespace prefix, unlike CAMERA_MENU ("m.onscreen") and
	 * CAMERA_MENU_TYPE ("m.menu.type").
	 */
	public static final String CAMERA_MENU_ON_CMD = "onscreen";
	public static final String CAMERA_MENU_TYPE_CMD = "type";
	public static final String CAMERA_MENU_CMD = "cmd";
	
	// Other Parameters
	public static final String CAMERA_TALLY_CMD = GENERAL_PARAM_PREFIX + ".tally";
	public static final String CAMERA_TALLY_LIST = CAMERA_TALLY_CMD + PARAM_LIST_SUFFIX;
	public static final String CAMERA_TALLY_MODE = GENERAL_PARAM_PREFIX + ".tally.mode";
	public static final String CAMERA_TALLY_MODE_LIST = CAMERA_TALLY_MODE + PARAM_LIST_SUFFIX;
	
	// Preset Parameters
    public static final int PRESET_ID_OFFSET = 1;
	/**
	 * Preset recall uses the bare preset namespace "p", while count and status hang beneath it.
	 */
	public static final String CAMERA_PRESET_RECALL = PRESET_PARAM_PREFIX;
	public static final String CAMERA_PRESET_COUNT = PRESET_PARAM_PREFIX + ".count";
	public static final String CAMERA_PRESET_STATUS = PRESET_PARAM_PREFIX + ".status";

	public static final String STREAM_REQUEST = "all";

	/* Active Values */
	public static final int CAM_VAL_GENERAL_SESSION_PRIORITY = 0;
	public static final String CAM_VAL_POWER_OFF = "standby";
	public static final String CAM_VAL_POWER_ON = "idle";
	public static final String CAM_VAL_WB_AUTO = "auto";
	public static final String CAM_VAL_WB_MANUAL = "manual";
	public static final String CAM_VAL_WB_KELVIN = "kelvin";
	public static final String CAM_VAL_WB_DAYLIGHT = "daylight";
	public static final String CAM_VAL_WB_TUNGSTEN = "tungsten";
	public static final String CAM_VAL_WB_A = "wb_a";
	public static final String CAM_VAL_WB_B = "wb_b";
	/**
	 * Each UI_VAL_WB_* number equals that mode's index in CAM_WB_MODES and UI_WB_MODES, so
	 * reordering one array without the others breaks the pairing.
	 */
	public static final int UI_VAL_WB_AUTO = 0;
	public static final int UI_VAL_WB_MANUAL = 1;
	public static final int UI_VAL_WB_KELVIN = 2;
	public static final int UI_VAL_WB_DAYLIGHT = 3;
	public static final int UI_VAL_WB_TUNGSTEN = 4;
	public static final int UI_VAL_WB_A = 5;
	public static final int UI_VAL_WB_B = 6;
	
	public static final String DISPLAY_VAL_AUTO = "Auto";
	public static final String DISPLAY_VAL_MANUAL = "Manual";
	public static final String DISPLAY_VAL_B_KELVIN = "Color Temp";
	public static final String DISPLAY_VAL_WB_DAYLIGHT = "Daylight";
	public static final String DISPLAY_VAL_WB_TUNGSTEN = "Tungsten";
	public static final String DISPLAY_VAL_WB_A = "WB A";
	public static final String DISPLAY_VAL_WB_B = "WB B";
	public static final String DISPLAY_VAL_OFF = "Off";
	public static final String DISPLAY_VAL_ON = "On";

	public static final String CAM_VAL_WB_ONEPUSH_A = "one_shot_a";
	public static final String CAM_VAL_WB_ONEPUSH_B = "one_shot_b";
	/**
	 * The one-push action numbers likewise equal their positions in CAM_WB_ACTIONS: "one_shot_a"
	 * is 0 and "one_shot_b" is 1.
	 */
	public static final int UI_VAL_WB_ONEPUSH_A = 0;
	public static final int UI_VAL_WB_ONEPUSH_B = 1;
	/**
	 * A combined white-balance gain gives each channel 10 bits, so each gain ranges from 0 to 1023
	 * (0x3FF). The red gain sits in bits 10 to 19 and the blue gain in bits 0 to 9.
	 */
	public static final int WB_GAIN_BITS = 10;
	public static final int WB_GAIN_MASK = 0x3FF;

	
	public static final String CAM_VAL_MANUAL = "manual";
	public static final String CAM_VAL_AUTO = "auto";
	public static final String CAM_VAL_OFF = "off";
	public static final String CAM_VAL_ON = "on";	
	
	public static final String CAM_VAL_SHOOTING_FULLAUTO = "fullauto";
	public static final String CAM_VAL_EXPOSURE_TV = "tv";
	public static final String CAM_VAL_EXPOSURE_AV = "av";
	/**
	 * Only these two iris values are placed in CAM_IRIS_VALUES, so IRIS_NAME_MAP names just these
	 * two as "Open" and "Closed". Every other iris value has no entry there.
	 */
	public static final int CAM_VAL_IRIS_OPEN = 280;
	public static final int CAM_VAL_IRIS_CLOSED = 65535;
	public static final String DISPLAY_VAL_IRIS_OPEN = "Open";
	public static final String DISPLAY_VAL_IRIS_CLOSED = "Closed";
	
	public static final String CAM_VAL_SHUTTER_OFF = "off";
	public static final String CAM_VAL_SHUTTER_SPEED = "speed";
	public static final String CAM_VAL_SHUTTER_SLOW = "slow";
	public static final String CAM_VAL_SHUTTER_CLEARSCAN = "clearscan";
	public static final String CAM_VAL_SHUTTER_ANGLE = "angle";
	
	public static final String DISPLAY_VAL_SHUTTER_SPEED = "Speed";
	public static final String DISPLAY_VAL_SHUTTER_SLOW = "Slow";
	public static final String DISPLAY_VAL_SHUTTER_CLEARSCAN = "Clear Scan";
	public static final String DISPLAY_VAL_SHUTTER_ANGLE = "Angle";
	
	public static final String CAM_VAL_FOCUS_CONTINUOUS = "continuous";
	public static final String CAM_VAL_FOCUS_AFBOOSTED = "afboosted";
	public static final String CAM_VAL_FOCUS_OFF = "off";
	public static final String CAM_VAL_FOCUS_FACEONLY = "faceonly";
	public static final String CAM_VAL_FOCUS_FACECATCH = "facecatch";
	public static final String CAM_VAL_FOCUS_ONESHOT = "one_shot";
	
	public static final String DISPLAY_VAL_FOCUS_DETECT_FACEONLY = "Face Only";
	public static final String DISPLAY_VAL_FOCUS_DETECT_FACECATCH = "Face & Tracking";
	
	/**
	 * Only the clear value 0 goes into CAM_ND_FILTER, so ND_NAME_MAP holds the single entry 0 to
	 * "Clear". The other ND constants get no display name from this class.
	 */
	public static final int CAM_VAL_ND_CLEAR = 0;
	public static final int CAM_VAL_ND_4 = 400;
	public static final int CAM_VAL_ND_16 = 1600;
	public static final int CAM_VAL_ND_64 = 6400;
	public static final int CAM_VAL_ND_256 = 25600;
	public static final int CAM_VAL_ND_1024 = 102400;
	public static final String DISPLAY_VAL_ND_CLEAR = "Clear";
	
	public static final String CAM_VAL_TALLY_MODE_PREVIEW = "preview";
	public static final String CAM_VAL_TALLY_MODE_PROGRAM = "program";
	
	public static final String CAM_VAL_AXIS_STOP = "stop";
	public static final String CAM_VAL_ZOOM_TELE = "tele";
	public static final String CAM_VAL_ZOOM_WIDE = "wide";	
	public static final String CAM_VAL_ZOOM_DZOOM = "dzoom";
	public static final String CAM_VAL_ZOOM_TELECONVERT = "mag";
	public static final String CAM_VAL_PAN_LEFT = "left";
	public static final String CAM_VAL_PAN_RIGHT = "right";
	public static final String CAM_VAL_TILT_UP = "up";
	public static final String CAM_VAL_TILT_DOWN = "down";
	public static final String CAM_VAL_FOCUS_NEAR = "near";
	public static final String CAM_VAL_FOCUS_FAR = "far";
	public static final int CAM_VAL_FOCUS_SPEED_MAX = 63;
	
	public static final String CAM_VAL_MENU_UP = "up";
	public static final String CAM_VAL_MENU_DOWN = "down";
	public static final String CAM_VAL_MENU_LEFT = "left";
	public static final String CAM_VAL_MENU_RIGHT = "right";
	public static final String CAM_VAL_MENU_ENTER = "enter";
	public static final String CAM_VAL_MENU_CANCEL = "cancel";
	
	public static final int CAM_VAL_MENU_TYPE_NONE = 0;
	public static final int CAM_VAL_MENU_TYPE_MENU = 1;
	public static final int CAM_VAL_MENU_TYPE_PIC = 2;
	public static final int CAM_VAL_MENU_TYPE_FUNC = 3;
	
	public static final int IRIS_CONVERSION_OPERAND = 100;
	public static final int GAIN_CONVERSION_OPERAND = 10;
	public static final int ND_FILTER_CONVERSION_OPERAND = 100;
	public static final int SHUTTER_ANGLE_CONVERSION_OPERAND = 100;
	public static final int SHUTTER_CLEARSCAN_CONVERSION_OPERAND = 100;
	public static final int ZOOM_TELECONVERT_CONVERSION_OPERAND = 100;
	/**
	 * This operand is a float, so convertPanToDeg and convertTiltToDeg divide in floating point
	 * and keep the hundredths instead of truncating.
	 */
	public static final float PAN_TILT_DEGREE_CONVERSION_OPERAND = 100;
	/**
	 * A velocity field is one Java short wide: 2 bytes times 8 gives 16 bits.
	 */
	private static final int PANTILT_VEL_BIT_LENGTH = Short.BYTES * 8;
	/**
	 * Shift binds looser than subtraction, so this evaluates -1 >>> (32 - 16) = 0xFFFF, a mask for
	 * the low 16 bits. The unsigned shift fills with zeros, so the mask is positive.
	 */
	private static final int PANTILT_VEL_BYTE_MASK = -1 >>> (Integer.BYTES * 8) - PANTILT_VEL_BIT_LENGTH;
	
	public static final short PANTILT_VEL_OFFSET = 10;

	/**
	 * Holds a single OID, handed out as this same array by getValidateExclusions.
	 */
	private static final String[] VALIDATE_EXCLUSIONS = {
		"paintbox.iris.control"
	};

	/* Value Mapping Lookups */

	/* WhiteBalance Maps */
	protected static final String[] CAM_WB_MODES = new String[] { 
		CAM_VAL_WB_AUTO,
		CAM_VAL_WB_MANUAL,
		CAM_VAL_WB_KELVIN,
		CAM_VAL_WB_DAYLIGHT,
		CAM_VAL_WB_TUNGSTEN,
		CAM_VAL_WB_A,
		CAM_VAL_WB_B,
	};

	/**
	 * CAM_WB_MODES, UI_WB_MODES and DISPLAY_WB_MODES are parallel arrays: one index names the
	 * camera string, UI number and display label of the same mode. For example, index 2 is
	 * "kelvin", 2 and "Color Temp".
	 */
	protected static final Integer[] UI_WB_MODES = new Integer[] {
		UI_VAL_WB_AUTO,
		UI_VAL_WB_MANUAL,
		UI_VAL_WB_KELVIN,
		UI_VAL_WB_DAYLIGHT,
		UI_VAL_WB_TUNGSTEN,
		UI_VAL_WB_A,
		UI_VAL_WB_B
	};

	protected static final String[] DISPLAY_WB_MODES = new String[] {
		DISPLAY_VAL_AUTO,
		DISPLAY_VAL_MANUAL,
		DISPLAY_VAL_B_KELVIN,
		DISPLAY_VAL_WB_DAYLIGHT,
		DISPLAY_VAL_WB_TUNGSTEN,
		DISPLAY_VAL_WB_A,
		DISPLAY_VAL_WB_B
	};

	/**
	 * No display array pairs with the one-push actions, so they have no name map. They pair only
	 * with UI_WB_ACTIONS by index.
	 */
	protected static final String[] CAM_WB_ACTIONS = new String[] {
		CAM_VAL_WB_ONEPUSH_A,
		CAM_VAL_WB_ONEPUSH_B
	};

	protected static final Integer[] UI_WB_ACTIONS = new Integer[] {
		UI_VAL_WB_ONEPUSH_A,
		UI_VAL_WB_ONEPUSH_B
	};

	protected static final String[] CAM_AUTO_MODES = new String[] {
			  CAM_VAL_MANUAL, CAM_VAL_AUTO
	};

	protected static final String[] CAM_ON_OFF_VALUES = new String[] { 
		CAM_VAL_OFF, CAM_VAL_ON
	};
	
	protected static final Integer[] CAM_IRIS_VALUES = new Integer[] {
		CAM_VAL_IRIS_OPEN, CAM_VAL_IRIS_CLOSED
	};
	
	protected static final String[] DISPLAY_IRIS_VALUES = new String[] {
		DISPLAY_VAL_IRIS_OPEN, DISPLAY_VAL_IRIS_CLOSED
	};
	
	/* Shooting Maps */
	protected static final String[] CAM_SHOOTING_MODES = new String[] {
			  CAM_VAL_SHOOTING_FULLAUTO
	};

	/**
	 * Shooting has a single mode, so SHOOTING_MODE_NAME_MAP holds just "fullauto" to "Full Auto".
	 */
	protected static final String[] DISPLAY_SHOOTING_MODES = new String[] {
			  "Full Auto"
	};

	/* Exposure Maps */
	protected static final String[] CAM_AUTOEXPOSURE_MODES = new String[] {
			  CAM_VAL_MANUAL, CAM_VAL_AUTO, CAM_VAL_EXPOSURE_TV, CAM_VAL_EXPOSURE_AV
	};

	/**
	 * Index-aligned with CAM_AUTOEXPOSURE_MODES, so camera "auto" shows as "Program AE", "tv" as
	 * "TV" and "av" as "AV", while "manual" shows as "Manual".
	 */
	protected static final String[] DISPLAY_AUTOEXPOSURE_MODES = new String[] {
			  DISPLAY_VAL_MANUAL, "Program AE", "TV", "AV"
	};

	/* Shutter Maps */
	protected static final String[] CAM_SHUTTER_MODES = new String[] {
			CAM_VAL_SHUTTER_OFF, 
			CAM_VAL_SHUTTER_SPEED, 
			CAM_VAL_SHUTTER_SLOW, 
			CAM_VAL_SHUTTER_CLEARSCAN,
			CAM_VAL_SHUTTER_ANGLE
	};

	/**
	 * Pairs by index with CAM_SHUTTER_MODES, so "clearscan" is labelled "Clear Scan" and "off" is
	 * labelled "Off".
	 */
	protected static final String[] DISPLAY_SHUTTER_MODES = new String[] {
			DISPLAY_VAL_OFF,
			DISPLAY_VAL_SHUTTER_SPEED,
			DISPLAY_VAL_SHUTTER_SLOW,
			DISPLAY_VAL_SHUTTER_CLEARSCAN,
			DISPLAY_VAL_SHUTTER_ANGLE
	};
	
	/* ND Maps */
	protected static final Integer[] CAM_ND_FILTER = new Integer[] {
			  CAM_VAL_ND_CLEAR
	};
	
	protected static final String[] DISPLAY_ND_FILTER = new String[] {
			  DISPLAY_VAL_ND_CLEAR
	};

	/* Focus Maps */
	protected static final String[] CAM_FOCUS_MODES = new String[] {
			  CAM_VAL_FOCUS_CONTINUOUS, CAM_VAL_FOCUS_AFBOOSTED
	};

	protected static final String[] DISPLAY_FOCUS_MODES = new String[] {
			  "Continuous", "AF Boosted"
	};

	protected static final String[] CAM_TRACKING_MODES = new String[] {
			  CAM_VAL_FOCUS_OFF, CAM_VAL_FOCUS_FACEONLY, CAM_VAL_FOCUS_FACECATCH
	};

	protected static final String[] DISPLAY_TRACKING_MODES = new String[] {
			  DISPLAY_VAL_OFF, DISPLAY_VAL_FOCUS_DETECT_FACEONLY, DISPLAY_VAL_FOCUS_DETECT_FACECATCH
	};

	/**
	 * The focus action list has no display twin and no name map; it holds only "one_shot".
	 */
	protected static final String[] CAM_FOCUS_ACTIONS = new String[] {
			  CAM_VAL_FOCUS_ONESHOT
	};
	
	/* Digital/TeleConverter Maps */
	protected static final String[] CAM_DZOOM_MODES = new String[] {
			CAM_VAL_OFF, CAM_VAL_ZOOM_DZOOM, CAM_VAL_ZOOM_TELECONVERT
	};
	
	/**
	 * Index-aligned with CAM_DZOOM_MODES: "dzoom" displays as "300x", "mag" as "Tele-Converter"
	 * and "off" as "Off".
	 */
	protected static final String[] DISPLAY_DZOOM_MODES = new String[] {
			DISPLAY_VAL_OFF, "300x", "Tele-Converter"
	};

	/* Name Maps */
	private static final Map<String, String> WB_MODE_NAME_MAP = buildUnmodifiableMap(CAM_WB_MODES, DISPLAY_WB_MODES);
	/**
	 * These maps must stay declared after the arrays they read. Static fields initialize in
	 * textual order, so moving them higher would pass null arrays to buildUnmodifiableMap and fail
	 * class loading with a NullPointerException. A length mismatch between paired arrays also
	 * fails class loading, through the IllegalStateException thrown there.
	 */
	private static final Map<String, String> SHUTTER_MODE_NAME_MAP = buildUnmodifiableMap(CAM_SHUTTER_MODES, DISPLAY_SHUTTER_MODES);
	private static final Map<Integer, String> IRIS_NAME_MAP = buildUnmodifiableMap(CAM_IRIS_VALUES, DISPLAY_IRIS_VALUES);
	private static final Map<Integer, String> ND_NAME_MAP = buildUnmodifiableMap(CAM_ND_FILTER, DISPLAY_ND_FILTER);
	private static final Map<String, String> FOCUS_MODE_NAME_MAP = buildUnmodifiableMap(CAM_FOCUS_MODES, DISPLAY_FOCUS_MODES);
	private static final Map<String, String> TRACKING_MODE_NAME_MAP = buildUnmodifiableMap(CAM_TRACKING_MODES, DISPLAY_TRACKING_MODES);
	private static final Map<String, String> EXPOSURE_MODE_NAME_MAP = buildUnmodifiableMap(CAM_AUTOEXPOSURE_MODES, DISPLAY_AUTOEXPOSURE_MODES);
	private static final Map<String, String> SHOOTING_MODE_NAME_MAP = buildUnmodifiableMap(CAM_SHOOTING_MODES, DISPLAY_SHOOTING_MODES);
	private static final Map<String, String> DZOOM_MODE_NAME_MAP = buildUnmodifiableMap(CAM_DZOOM_MODES, DISPLAY_DZOOM_MODES);
	
	/**
	 * Each getter returns the same shared map built at class load. Calls such as put or remove on
	 * it throw UnsupportedOperationException.
	 */
	public static Map<String, String> getWbModeNameMap() {
		return WB_MODE_NAME_MAP;
	}
	
	public static Map<String, String> getShutterModeNameMap() {
		return SHUTTER_MODE_NAME_MAP;
	}
	
	public static Map<Integer, String> getIrisNameMap() {
		return IRIS_NAME_MAP;
	}
	
	public static Map<Integer, String> getNdNameMap() {
		return ND_NAME_MAP;
	}
	
	public static Map<String, String> getFocusModeNameMap() {
		return FOCUS_MODE_NAME_MAP;
	}
	
	public static Map<String, String> getFocusTrackingNameMap() {
		return TRACKING_MODE_NAME_MAP;
	}

	public static Map<String, String> getShootingModeNameMap() {
		return SHOOTING_MODE_NAME_MAP;
	}
	
	public static Map<String, String> getExposureModeNameMap() {
		return EXPOSURE_MODE_NAME_MAP;
	}
	
	public static Map<String, String> getDzoomModeNameMap() {
		return DZOOM_MODE_NAME_MAP;
	}
	
	/**
	 * Zips two index-aligned arrays into a map. A duplicate key keeps the value from its later
	 * index, and two empty arrays give an empty map. Lengths are checked first so that a shorter
	 * display array cannot silently drop modes.
	 */
	private static <K, V> Map<K, V> buildUnmodifiableMap(K[] keys, V[] values) {
	    if (keys.length != values.length) {
	        throw new IllegalStateException("Mismatched key/value lengths: "
	            + keys.length + " vs " + values.length);
	    }

	    // Pre-size to avoid rehashing: capacity such that load factor <= 0.75
	    Map<K, V> map = HashMap.newHashMap(keys.length);

	    for (int i = 0; i < keys.length; i++) {
	        map.put(keys[i], values[i]);
	    }

	    // The only reference to the inner HashMap stays inside this method, so the returned view
	    // cannot change after it is built.
	    return Collections.unmodifiableMap(map);
	}
	
	/* Singleton */
    private static CanonXcProtocolAdapter instance;

    /**
     * Creates the single instance on the first call and returns it on every later call. The method
     * is synchronized so that two threads racing on the first call cannot each build one.
     */
    public static synchronized CanonXcProtocolAdapter getInstance() {
        if (null == instance){
            instance = new CanonXcProtocolAdapter();
        }
        return instance;
    }

	/**
	 * True if shooting mode is automatic
	 * 
	 * @param shootingMode
	 */
	public static boolean isShootingModeAuto(String shootingMode) {
		// Only the exact string "fullauto" counts. A null or any other mode gives false, because
		// equals is called on the constant.
		return CAM_VAL_SHOOTING_FULLAUTO.equals(shootingMode);
	}
	
	/**
	 * True if iris value is automatic
	 * 
	 * @param autoIris A 'Camera' value identifier (String for UI conversion)
	 */
	public static boolean isIrisAuto(String autoIris) {
		return CAM_VAL_AUTO.equals(autoIris);
	}
	
	/**
	 * Returns the OID that holds the active shutter value for stepped modes, or null for every
	 * other mode, so callers must handle null.
	 */
	public static String getActiveShutterOid(String shutterMode) {
		// A switch on a String calls hashCode on it, so a null shutterMode throws
		// NullPointerException here. That differs from isShutterModeStep, which returns false for
		// null.
		switch(shutterMode) {
		case CAM_VAL_SHUTTER_SPEED:
		// Speed and slow both fall through to the same preset OID. Off, clearscan, angle and
		// unknown strings leave the switch and reach the null return.
		case CAM_VAL_SHUTTER_SLOW:
		{
			// Active parameter changes depending on shutter mode
			return "paintbox.shutter.preset";
		}
		default:
			break;
		}
		
		return null;
		
	}
	
	/**
	 * Matches the same two modes for which getActiveShutterOid returns an OID, so the two methods
	 * agree on which modes are stepped.
	 */
	public boolean isShutterModeStep(String shutterMode) {
		return CAM_VAL_SHUTTER_SPEED.equals(shutterMode) || CAM_VAL_SHUTTER_SLOW.equals(shutterMode);
	}

	/** 
	 * True if focus value is automatic
	 * 
	 * @param autoFocus
	 */
	public static boolean isFocusAuto(String autoFocus) {
		return CAM_VAL_AUTO.equals(autoFocus);
	}
	
	public static boolean isGainAuto(String gainMode) {
		return CAM_VAL_AUTO.equals(gainMode);
	}
	
	/**
	 * A plain suffix test: "c.1.zoom.min" matches and "c.1.zoom.minimum" does not. A null argument
	 * throws NullPointerException.
	 */
	public static boolean isMinRangeSetting(String camSetting) {
		return camSetting.endsWith(PARAM_MIN_SUFFIX);
	}
	
	public static boolean isMaxRangeSetting(String camSetting) {
		return camSetting.endsWith(PARAM_MAX_SUFFIX);
	}

	public static String[] getValidateExclusions() {
		return VALIDATE_EXCLUSIONS;
	}

	/**
	 * Pack combined velocity from pan velocity and tilt velocity
	 * Assumes 16-bit values
	 */
	public static int packCombinedVelFromPanTilt(int panVel, int tiltVel) {
		// Tilt fills the low 16 bits and pan the high 16 bits. The fields never overlap, so + acts
		// as a bitwise OR. Example: pan -1 and tilt 5 give 0x0005 + (0xFFFF << 16) = 0xFFFF0005,
		// which is -65531 as an int.
		return (tiltVel & PANTILT_VEL_BYTE_MASK ) + ((panVel & PANTILT_VEL_BYTE_MASK) << PANTILT_VEL_BIT_LENGTH);
		
	}
	
	/**
	 * Unpacks tilt velocity from platform format
	 */
	public static int unpackTiltFromCombinedVel(int combVel) {
		// The low 16 bits are reinterpreted as a signed short, which restores negative tilts.
		// 0xFFFF0005 gives 5, and low bits 0xFFFB give -5. An input outside the short range lost
		// its upper bits when packed, so 40000 comes back as -25536.
		return (short)(combVel & PANTILT_VEL_BYTE_MASK);
	}
	
	/**
	 * Unpacks pan velocity from platform format
	 */
	public static int unpackPanFromCombinedVel(int combVel) {
		// The unsigned shift brings pan down without sign smearing, the mask isolates it, and the
		// short cast restores its sign. For 0xFFFF0005, the shift gives 0xFFFF, which becomes -1.
		return (short)((combVel >>> PANTILT_VEL_BIT_LENGTH) & PANTILT_VEL_BYTE_MASK);
	}
	
	
	/**
	 * Red occupies bits 10 to 19 and blue bits 0 to 9. Example: red 512 and blue 300 give 300 +
	 * (512 << 10) = 300 + 524288 = 524588. Each gain is masked first, so 1024 wraps to 0 and
	 * negative gains keep only their low 10 bits.
	 */
	public static int packCombinedWbGainFromRedBlue(int redGain, int blueGain) {
		return (blueGain & WB_GAIN_MASK) + 
			   ((redGain & WB_GAIN_MASK) << WB_GAIN_BITS);
	}
	
	/**
	 * No sign handling is done, because gains are unsigned 0 to 1023. 524588 & 0x3FF gives 300.
	 */
	public static int unpackBlueGainFromCombinedWbGain(int combinedGain) {
		return combinedGain & WB_GAIN_MASK;
	}
	
	public static int unpackRedGainFromCombinedWbGain(int combinedGain) {
		// 524588 >>> 10 is 512. The mask drops any bits above bit 19.
		return (combinedGain >>> WB_GAIN_BITS) & WB_GAIN_MASK;
	}

	/**
	 * Empty protected ctor
	 */
	protected CanonXcProtocolAdapter() {
	}
	
	@Override
	protected void initViscaGatewayTranslator() {
		// Installs the translator from CanonViscaGatewayTranslator instead of constructing one for
		// this adapter.
		setViscaGatewayTranslator(CanonViscaGatewayTranslator.getGatewayTranslator());
	}
	
	/**
	 * Instance field initializers run before the constructor body wherever they appear in the
	 * source, so this manager is already set when any method on the instance can return it.
	 */
	private final CanonVideoFormatManager videoFormatManager = CanonVideoFormatManager.getVideoFormatManager();

	@Override
	public VideoFormatManager getVideoFormatManager() {
		return videoFormatManager;
	}

	/**
	 * Both population hooks add nothing, so this adapter contributes no confirm-stable or
	 * inquire-after-set entries.
	 */
	@Override
	protected void populateConfirmStableMap() {
	}

	@Override
	protected void populateInquireAfterSetMap() {
	}

	/**
	 * Each call returns a fresh empty array, so no init commands or status-request commands are
	 * produced for this camera, and loops over the result do nothing.
	 */
	@Override
	public GenericCameraCommand[] getInitCommandList() {
		return new GenericCameraCommand[] {
			};
	}

	@Override
	public GenericCameraCommand[] getCameraStatusRequestCommandList() {
		return new GenericCameraCommand[] {
			}; 
	}
	/**
	 * Polling uses this single OID, and pings reuse the same list through getPingMsgs.
	 */
	@Override
	public String[] getPollMsgs() {
		return new String[] {
			"camera.power.on"
		};
	}
	/**
	 * The camera state is ignored. Every state pings with the same poll list, built as a new array
	 * on each call.
	 */
	@Override
	public String[] getPingMsgs(AllInOneCameraStateMachine.GenericCameraState camState) {
		return getPollMsgs();
	}

	@Override
	public String[] getMenuMsgs() {
		return new String[] {};
	}
	
	/**
	 * Builds a new CanonShot on every call; nothing is cached by shotId.
	 */
	@Override
	public Shot getShot(int shotId) {
		return new CanonShot(shotId);
	}

	/**
	 * Only the String "on" means menus are shown. A null or non-String value gives false, since
	 * instanceof is false for null, and "off" also gives false.
	 */
	@Override
	public boolean areMenusOnScreen(Object paramVal) {
		if(paramVal instanceof String)
		{
			String menuState = (String)paramVal;
			if(CAM_VAL_ON.equals(menuState))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Power is on only for the String "on" (CAM_VAL_ON). Any other value, including null or a
	 * non-String, counts as off.
	 */
	@Override
	public boolean isPwrOnValue(Object paramVal) {
		if(paramVal instanceof String)
		{
			String powerState = (String)paramVal;
			if(CAM_VAL_ON.equals(powerState))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Camera "auto", labelled "Program AE", is the full-auto case. "manual", "tv" and "av" are
	 * classified by the three checks below instead.
	 */
	@Override
	public boolean isAutoexposureFullAuto(Object aeMode) {
		if(aeMode instanceof String)
		{
			String exposureMode = (String)aeMode;
			if(CAM_VAL_AUTO.equals(exposureMode))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isAutoexposureManual(String aeMode) {
		return CAM_VAL_MANUAL.equals(aeMode);
	}
	
	@Override
	public boolean isAutoexposureIrisPriority(String aeMode) {
		return CAM_VAL_EXPOSURE_AV.equals(aeMode);
	}
	
	@Override
	public boolean isAutoexposureShutterPriority(String aeMode) {
		return CAM_VAL_EXPOSURE_TV.equals(aeMode);
	}

	@Override
	public boolean isFocusModeAuto(Object focusMode) {
		if(focusMode instanceof String)
		{
			String focusState = (String)focusMode;
			if(CAM_VAL_AUTO.equals(focusState))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isWhiteBalanceAuto(Object wbMode) {
		if(wbMode instanceof String)
		{
			String whiteBalanceMode = (String)wbMode;
			if(CAM_VAL_AUTO.equals(whiteBalanceMode))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Selecting stored preset "wb_a" or "wb_b" counts as one-push. The "one_shot_a"/"one_shot_b"
	 * action strings do not match here.
	 */
	@Override
	public boolean isWhiteBalanceOnepush(Object wbMode) {
		if(wbMode instanceof String)
		{
			String whiteBalanceMode = (String)wbMode;
			if(CAM_VAL_WB_A.equals(whiteBalanceMode) || CAM_VAL_WB_B.equals(whiteBalanceMode))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isWhiteBalanceManual(String wbMode) {
		return CAM_VAL_MANUAL.equals(wbMode);
	}
	@Override
	public boolean isFocusFrameAuto(String focusFrameMode) {
		return CAM_VAL_AUTO.equals(focusFrameMode);
	}
	
	/**
	 * Dividing by the float operand keeps fractions: 4550 becomes 45.5 degrees and -1234 becomes
	 * -12.34.
	 */
	@Override
	public float convertTiltToDeg(int tiltVal) {
		return tiltVal / PAN_TILT_DEGREE_CONVERSION_OPERAND;
	}

	@Override
	public float convertPanToDeg(int panVal) {
		return panVal / PAN_TILT_DEGREE_CONVERSION_OPERAND;
	}

	/**
	 * Updates a camera parameter value.
	 * 
	 * @param device The camera device to update
	 * @param oidStr The OID string of the parameter to update
	 * @param newValue The new value to set
	 * @throws MessageHandlerException if the parameter doesn't exist or update fails
	 */
	public void updateCameraParam (CanonHttpCameraDevice device, String oidStr, Object newValue) throws MessageHandlerException {
		// Writes newValue into the device's parameter and then always raises one classification
		// event. A change event is raised before it only when the stored value actually differs.
		CanonHttpCameraModel cameraModel = device.getCameraModel();
		
		// The OID text is parsed and looked up on the device. An unknown OID throws before
		// anything is written or emitted.
		Param<?> param = device.getParam(OIDUtils.getFrom(oidStr));
		if(param == null) {
			throw new MessageHandlerException("Parameter not found: " + oidStr);
		}
		// Only index 0 of the parameter is compared and written.
		Object origValue = param.getValue(0);
		// newValue must not be null, because equals is called on it. An equal value skips both the
		// write and the EVT_CAMCHANGE event.
		if(!newValue.equals(origValue)) {
			// EVT_CAMCHANGE is raised only after setValue returns, so a write that throws emits no
			// change event.
			try {
				((Param<Object>)param).setValue(null, newValue, 0, Param.UpdateType.Report);
				
				// Emit camera change event
				cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMCHANGE", oidStr, null, newValue));
			} catch(ParameterEncodingException e) {
				// The encoding failure is rethrown with only its message text, and the
				// classification event below is then not emitted.
				throw new MessageHandlerException("Failed to update parameter " + oidStr + ": " + e.getMessage());
			}
		}
		// Emit appropriate event based on parameter type
		if(GenericProtocolAdapter.isPaintControlParameter(oidStr) || GenericProtocolAdapter.isPtzControlParameter(oidStr)) {
			// Paint-control and PTZ-control OIDs raise EVT_AXISSTATUSUPDATE, and every other OID
			// raises EVT_CAMSETTINGUPDATE. This runs even when the value was unchanged, so
			// listeners get a refresh for every report.
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_AXISSTATUSUPDATE", oidStr, null, newValue));
		} else {
			cameraModel.onEvent(new GenericCameraModelEvent("EVT_CAMSETTINGUPDATE", oidStr, null, newValue));
		}
	}
	
	@Override
	public void updateParamConstraint(IParamUpdateHandler device, String oidStr, Constraint newConstraint) throws MessageHandlerException {
		// Uses the same lookup as updateCameraParam and fails the same way when the OID is
		// unknown.
		Param<?> param = device.getParam(OIDUtils.getFrom(oidStr));
		if(param == null) {
			throw new MessageHandlerException("Parameter not found: " + oidStr);
		}
		@SuppressWarnings("unchecked")
		Constraint oldConstraint = ((Param<Object>)param).getConstraint();
		// The new constraint replaces the old one only when the parameter already has one. With no
		// existing constraint, nothing is changed and no error is raised.
		if(oldConstraint != null) {
			((Param<Object>)param).replaceConstraint(oldConstraint, newConstraint);
		}
	}
}
