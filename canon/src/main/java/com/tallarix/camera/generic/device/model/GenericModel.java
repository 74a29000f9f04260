package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.events.GenericCameraModelEvent;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.gear.param.IParamListener;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The state of a camera as its device sees it: param values, validity, authentication, standby.
 * It listens to the params of getParamListenerList().
 */
public abstract class GenericModel implements ICameraModel, IParamListener {

    private static final int COMMS_STATUS_NO_RESPONSE = 0x1;
    private static final int COMMS_STATUS_INVALID_CAMERA = 0x2;

    private final GenericCameraDevice device;

    /** False when the camera reports another model */
    private volatile boolean isCamValid = true;
    /** True when the camera stopped answering */
    private volatile boolean isCommsLost = false;
    private volatile boolean isAuthValid = true;
    private volatile boolean isStandby = false;
    private volatile boolean isInitialized = false;

    protected GenericModel(GenericCameraDevice device) {
        this.device = device;
        for (String oid : new LinkedHashSet<>(List.of(getParamListenerList()))) {
            Param<?> param = device.locateParam(oid);
            if (param != null) {
                param.addParamListener(this);
            } else {
                getLogger().debug("Model cannot listen to missing param " + oid);
            }
        }
    }

    public GenericCameraDevice getDevice() {
        return device;
    }

    /**
     * @return the command sender, null before it is created
     */
    public abstract GenericCommandSender getCommandSender();

    public ICameraLogger getLogger() {
        return device.getLogger();
    }

    /**
     * @return the param, null when absent
     */
    public Param<?> locateParam(String oid) {
        return device.locateParam(oid);
    }

    /**
     * @return the param's value at index 0, null when absent
     */
    public Object getParamValue(String oid) {
        Param<?> param = locateParam(oid);
        return param == null ? null : param.getValue(0);
    }

    /**
     * Set a param's value as reported by the camera.
     * @param sendToCamera true to also send the value to the camera as a command
     */
    @SuppressWarnings("unchecked")
    public void setParamValue(String oid, Object value, boolean sendToCamera) {
        Param<?> param = locateParam(oid);
        if (param == null) {
            getLogger().warn("Cannot set missing param " + oid);
            return;
        }
        try {
            ((Param<Object>) param).setValue(device, value, 0, Param.UpdateType.Report);
        } catch (ParameterEncodingException e) {
            getLogger().exception(e, "setting " + oid);
            return;
        }
        if (sendToCamera && getCommandSender() != null) {
            getCommandSender().sendCommandToCamera(new GenericCameraCommand(oid, value));
        }
    }

    /**
     * An event from the protocol adapter.
     */
    public void onEvent(GenericCameraModelEvent evt) {
        getLogger().debug("Model event " + evt);
    }

    /**
     * @param isValid the verdict
     * @param isCommsCheck true when the verdict is about the camera answering at all, false when
     *        it is about the camera being the expected model
     */
    public void setCamValidity(boolean isValid, boolean isCommsCheck) {
        if (isCommsCheck) {
            if (isCommsLost == isValid) {
                getLogger().info(isValid ? "Camera answering." : "Camera not answering.");
            }
            isCommsLost = !isValid;
            device.setCommsStatus(COMMS_STATUS_NO_RESPONSE, !isValid, false);
        } else {
            if (isCamValid != isValid) {
                getLogger().info(isValid ? "Camera model is valid." : "Camera model is not valid.");
            }
            isCamValid = isValid;
            device.setCommsStatus(COMMS_STATUS_INVALID_CAMERA, !isValid, false);
        }
    }

    public void setAuthValidity(boolean isValid) {
        if (isAuthValid != isValid) {
            getLogger().info(isValid ? "Camera authentication valid." : "Camera authentication failed.");
        }
        isAuthValid = isValid;
        device.setCommsAuth(isValid);
    }

    public boolean isAuthenticated() {
        return isAuthValid;
    }

    /**
     * @return true when the camera answers, is the expected model and is not in standby
     */
    public boolean isActive() {
        return isCamValid && !isCommsLost && !isStandby;
    }

    /**
     * Leaving standby refreshes the camera status.
     */
    protected void setStandbyMode(boolean standby) {
        boolean wasStandby = isStandby;
        isStandby = standby;
        if (wasStandby != standby) {
            getLogger().info(standby ? "Camera in standby." : "Camera out of standby.");
            if (!standby && isInitialized && getCommandSender() != null) {
                getCommandSender().refresh();
            }
        }
    }

    /**
     * Called when the device has finished starting.
     */
    public void setDeviceInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    /**
     * @return the OIDs of the params this model listens to
     */
    protected String[] getParamListenerList() {
        return new String[0];
    }

    @Override
    public void paramChanged(Param<?> param) {
        getLogger().debug("Model param " + param.getOid() + " = " + param.getValue(0));
    }
}
