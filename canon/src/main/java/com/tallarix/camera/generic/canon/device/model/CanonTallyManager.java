package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.Param;

/**
 * 
 * Canon specific tally logic
 *
 */
public class CanonTallyManager extends TallyManager {

    /**
     * @param cameraModel Camera model the tally is managed for
     */
    public CanonTallyManager(GenericModel cameraModel) {
        super(cameraModel);
    }

    /**
     * @return the camera model cast to CanonHttpCameraModel
     */
    @Override
    protected CanonHttpCameraModel getCameraModel() {
        return (CanonHttpCameraModel) super.getCameraModel();
    }

    /**
     * Sets the tally on the camera: on if either red or green is active, in program mode when
     * red is active and preview mode otherwise.
     * 
     * @param redActive true if the red tally is currently desired
     * @param greenActive true if the green tally is currently desired
     */
    protected void setRedTallyOnCamera(boolean redActive, boolean greenActive) {
        // Red takes precedence. Red plus green gives on in program mode, green alone gives on in
        // preview, and neither turns the tally off.
        boolean isTallyOn = redActive || greenActive;
        String tallyMode = redActive ? "program" : "preview";
        setTallyOnCamera(isTallyOn, tallyMode);
    }

    /**
     * Tries to send appropriate commands to the camera for setting the tally state
     * 
     * @param isActive true to turn the tally on, false to turn it off
     * @param tallyMode Mode string to set for tally (i.e. program for red, preview for green)
     */
    private void setTallyOnCamera(boolean isActive, String tallyMode) {
        AllInOneCameraModel model = getCameraModel();
        GenericCommandSender cmdSender = model.getCommandSender();
        Param<?> tallyOnParam = model.locateParam("camera.tally.on");
        Param<?> tallyModeParam = model.locateParam("camera.tally");
        // Without a command sender or a "camera.tally.on" param, nothing is sent and the cached
        // values stay unchanged.
        if (cmdSender != null && tallyOnParam != null) {
            String valToSet = isActive ? "on" : "off";
            // The on/off command is skipped when the cached value already matches, so repeated
            // calls send no redundant requests.
            if (!valToSet.equals(tallyOnParam.getValue(0))) {
                GenericCameraCommand tallyOnCmd =
                        new GenericCameraCommand("camera.tally.on", valToSet);
                if (cmdSender.sendCommandToCamera(tallyOnCmd)) {
                    // The cached value is updated only after the camera accepted the command.
                    model.setParamValue("camera.tally.on", valToSet, false);
                } else {
                    // If the on/off command fails, the mode command is not attempted either.
                    return;
                }
            }

            // The mode is only sent when turning the tally on; turning it off leaves the camera's
            // mode as it was.
            if (isActive && tallyModeParam != null && !tallyMode.equals(tallyModeParam.getValue(0))) { // NOSONAR
                GenericCameraCommand tallyModeCmd =
                        new GenericCameraCommand("camera.tally", tallyMode);
                if (cmdSender.sendCommandToCamera(tallyModeCmd)) {
                    model.setParamValue("camera.tally", tallyMode, false);
                }
            }
        }
    }
}
