package com.tallarix.camera.generic.protocol;

/**
 * OID classification and the VISCA combined pan/tilt velocity packing shared by the protocol
 * adapters.
 */
public abstract class GenericProtocolAdapter {

    private static final String INCREMENT_SUFFIX = ".inc";
    private static final String DECREMENT_SUFFIX = ".dec";
    private static final String PAINT_PREFIX = "paintbox.";
    private static final String PTZ_PREFIX = "ptzjoystick.";

    /**
     * @return true for an increment trigger OID such as "paintbox.mastergain.inc"
     */
    public static boolean isIncrementParam(String oid) {
        return oid != null && oid.endsWith(INCREMENT_SUFFIX);
    }

    /**
     * @return true for a decrement trigger OID such as "paintbox.mastergain.dec"
     */
    public static boolean isDecrementParam(String oid) {
        return oid != null && oid.endsWith(DECREMENT_SUFFIX);
    }

    public static boolean isPaintControlParameter(String oid) {
        return oid != null && oid.startsWith(PAINT_PREFIX);
    }

    public static boolean isPtzControlParameter(String oid) {
        return oid != null && oid.startsWith(PTZ_PREFIX);
    }

    /**
     * The VISCA combined velocity holds pan in the high byte and tilt in the low byte, each a
     * signed 8-bit value.
     *
     * @return the pan velocity, -128..127
     */
    public static int getPanFromCombinedVel(int combinedVel) {
        return (byte) (combinedVel >> 8);
    }

    /**
     * @return the tilt velocity, -128..127
     */
    public static int getTiltFromCombinedVel(int combinedVel) {
        return (byte) combinedVel;
    }

    /**
     * @return the combined velocity, 0..0xFFFF; pan and tilt are clamped to -128..127
     */
    public static int getCombinedVelFromPanTilt(int pan, int tilt) {
        int panByte = Math.clamp(pan, Byte.MIN_VALUE, Byte.MAX_VALUE) & 0xFF;
        int tiltByte = Math.clamp(tilt, Byte.MIN_VALUE, Byte.MAX_VALUE) & 0xFF;
        return (panByte << 8) | tiltByte;
    }
}
