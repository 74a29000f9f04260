package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.gear.param.Param;

/**
 * Turns every control param change request into the command sent to the camera. Pan/tilt
 * velocity, pan/tilt position and iris velocity have their own hooks; every other request goes
 * through handleSpecialControlValues. A hook returning null means nothing more to send.
 */
public class AllInOneAxisManager {
    private final AllInOneCameraModel cameraModel;
    private IVelConverter irisConverter;

    public AllInOneAxisManager(AllInOneCameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    protected AllInOneCameraModel getCameraModel() {
        return cameraModel;
    }

    protected AllInOneDevice getDevice() {
        return cameraModel.getDevice();
    }

    /**
     * Routes a control command and sends what its hook returns.
     *
     * @return true when a command was sent (or handed to the iris converter), false when nothing was
     */
    public boolean handleControlCommand(GenericCameraCommand cmd) {
        GenericCameraCommand toSend;
        switch (cmd.getOidString()) {
            case "ptzjoystick.vel.pan":
            case "ptzjoystick.vel.tilt":
            case "ptzjoystick.vel.pantilt":
                toSend = handlePanTiltRequest(cmd);
                break;
            case "ptzjoystick.pos.pantilt":
            case "ptzjoystick.pos.pantilt.pan":
            case "ptzjoystick.pos.pantilt.tilt":
                toSend = handlePanTiltPosRequest(cmd);
                break;
            case "paintbox.vel.iris.control":
                return handleIrisVelocity(cmd);
            default:
                toSend = handleSpecialControlValues(cmd);
                break;
        }
        GenericCommandSender sender = getCameraModel().getCommandSender();
        if (toSend == null || sender == null) {
            return false;
        }
        return sender.sendCommandToCamera(toSend);
    }

    private synchronized boolean handleIrisVelocity(GenericCameraCommand cmd) {
        if (irisConverter == null) {
            irisConverter = createIrisConverter();
        }
        if (irisConverter == null || !(cmd.getValue() instanceof Number)) {
            return false;
        }
        irisConverter.velocityChanged(((Number) cmd.getValue()).intValue());
        return true;
    }

    /**
     * Handles a change of an axis option param. The base has no axis options of its own.
     */
    public void handleAxisOptionChanged(Param<?> param) {
        getDevice().getLogger().debug("No axis option handling for " + param.getOid());
    }

    /**
     * Replays the current axis option values once the params exist. The base has none.
     */
    protected void initAxisOptionData() {
    }

    /**
     * Rewrites a control command before it is sent; the base sends it unchanged.
     *
     * @return the command to send, or null to send nothing
     */
    protected GenericCameraCommand handleSpecialControlValues(GenericCameraCommand cmd) {
        return cmd;
    }

    /**
     * @return the converter for iris velocity requests, or null when the camera has none
     */
    protected IVelConverter createIrisConverter() {
        return null;
    }

    /**
     * @return the pan/tilt velocity command to send, or null to send nothing
     */
    protected GenericCameraCommand handlePanTiltRequest(GenericCameraCommand cmd) {
        return cmd;
    }

    /**
     * @return the pan/tilt position command to send, or null to send nothing
     */
    protected GenericCameraCommand handlePanTiltPosRequest(GenericCameraCommand cmd) {
        return cmd;
    }
}
