package com.tallarix.camera.generic.protocol;

/**
 * A command (set a value) or an inquiry (read a value) for one camera OID.
 */
public class GenericCameraCommand {

    private final String oidString;
    private final Object value;
    private final boolean isCommand;

    /**
     * An inquiry for the OID.
     */
    public GenericCameraCommand(String oidString) {
        this(oidString, null, false);
    }

    /**
     * A command setting the OID to the value.
     */
    public GenericCameraCommand(String oidString, Object value) {
        this(oidString, value, true);
    }

    /**
     * @param isCommand true for a command, false for an inquiry
     */
    public GenericCameraCommand(String oidString, Object value, boolean isCommand) {
        this.oidString = oidString;
        this.value = value;
        this.isCommand = isCommand;
    }

    public String getOidString() {
        return oidString;
    }

    public Object getValue() {
        return value;
    }

    public boolean isCommand() {
        return isCommand;
    }
}
