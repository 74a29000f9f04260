/*
 * Adapts the generic axis handling to a Canon HTTP camera by rewriting incoming control commands
 * before they reach the camera. Two volatile flags record whether joystick pan and tilt are
 * inverted. They are loaded once in initAxisOptionData and updated whenever either invert option
 * param changes. White balance red, blue and combined gain params are kept consistent by unpacking
 * or packing through CanonXcProtocolAdapter, and the same is done for pan, tilt and combined
 * velocity. For velocity, the params hold the un-inverted values while the command sent to the
 * camera carries the inverted ones. Increment and decrement OIDs are mapped to a target param
 * whose next value comes from its choice or range constraint.
 */
package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.device.model.VelToPosConverter;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneAxisManager;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.IVelConverter;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;

public class CanonHttpAxisManager extends AllInOneAxisManager {
    /**
     * Passed as the last argument of the VelToPosConverter built in createIrisConverter.
     */
    private static final int IRIS_SECS_AT_MAX_VEL = 2;
    
    /**
     * Both flags start false and are volatile, so a value written by the option handler on one
     * thread is seen by any thread building pan/tilt commands.
     */
    private volatile boolean isPanInverted = false;
    private volatile boolean isTiltInverted = false;
    
    public CanonHttpAxisManager(AllInOneCameraModel cameraModel) {
        super(cameraModel);
    }

    @Override
    protected CanonHttpCameraModel getCameraModel() {
        // The cast throws ClassCastException unless the underlying model is a
        // CanonHttpCameraModel; CanonHttpCameraModel.createAxisManager passes itself to the
        // constructor.
        return (CanonHttpCameraModel)super.getCameraModel();
    }
    
    protected IVelConverter createIrisConverter() {
        // The iris is controlled through a velocity-to-position converter.
        return new VelToPosConverter(this.getCameraModel(), "paintbox.iris.control.fval", "paintbox.vel.iris.control",
                IRIS_SECS_AT_MAX_VEL);
    }

    protected boolean isPanInverted() {
        return isPanInverted;
    }
    
    protected void setPanInverted(boolean invertPan) {
        this.isPanInverted = invertPan;
    }
    
    protected boolean isTiltInverted() {
        return isTiltInverted;
    }

    protected void setTiltInverted(boolean invertTilt) {
        this.isTiltInverted = invertTilt;
    }
    
    @Override
    public void handleAxisOptionChanged(Param<?> param) {
        String strOid = param.getOid().getStrOID();
        boolean handled = true;
        
        switch (strOid) {
            case "camera.joystick.invert.horizontal":
                Object invertHorizObj = param.getValue(0);
                // Only an Integer value changes the flag: 1 sets inversion, any other integer
                // clears it, and a null or non-Integer value leaves the flag as it was.
                if (invertHorizObj instanceof Integer) {
                    Integer panInvertedVal = (Integer)invertHorizObj;
                    setPanInverted(panInvertedVal == 1);
                }
                break;
            case "camera.joystick.invert.vertical":
                Object invertVertObj = param.getValue(0);
                if (invertVertObj instanceof Integer) {
                    Integer tiltInvertedVal = (Integer)invertVertObj;
                    setTiltInverted(tiltInvertedVal == 1);
                }
                break;
            default:
                handled = false;
                break;
        }
        
        // Every OID other than the two invert options goes to the base class unchanged.
        if (!handled) {
            super.handleAxisOptionChanged(param);
        }
    }
    
    @Override
    protected void initAxisOptionData() {
        super.initAxisOptionData();
        
        // Runs after the base initialization and feeds the stored value of each invert option
        // through the same handler, so the flags match the params at start-up instead of waiting
        // for a change notification.
        Param<?> invertParam = getCameraModel().locateParam("camera.joystick.invert.horizontal");
        handleAxisOptionChanged(invertParam);
        invertParam = getCameraModel().locateParam("camera.joystick.invert.vertical");
        handleAxisOptionChanged(invertParam);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected GenericCameraCommand handleSpecialControlValues(GenericCameraCommand cmd) {
        String oid = cmd.getOidString();
        
        // Handle special request for trigger style parameters
        if (GenericProtocolAdapter.isIncrementParam(oid) || GenericProtocolAdapter.isDecrementParam(oid)) {
            GenericCameraCommand returnCommand = this.handleIncrementCommands(oid);
            if (returnCommand != null && ("paintbox.whitebalance.gain.r".equals(returnCommand.getOidString()) || "paintbox.whitebalance.gain.b".equals(returnCommand.getOidString()))) {
                // Handle updating the WB combined gain value
                return handleWhiteBalanceGainRequest(returnCommand);
            }
            return returnCommand;
        }
        
        switch (oid) {            
            // White Balance controls
            case "paintbox.whitebalance.gain.combined": 
            // All three gain OIDs share one handler, which always answers with a command for the
            // combined OID.
            case "paintbox.whitebalance.gain.r":
            case "paintbox.whitebalance.gain.b": {
                return handleWhiteBalanceGainRequest(cmd);
            }
            
            // White Balance Trigger
            case "paintbox.whitebalance.onepush.trigger": {
                // Only send one-push command when in a custom white balance mode
                String wbMode = (String)this.getCameraModel().getParamValue("paintbox.whitebalance.mode");
                // Mode "wb_a" maps to "one_shot_a" and "wb_b" to "one_shot_b". Any other mode,
                // including null, sends nothing.
                String actionValue = null;
                if ("wb_a".equals(wbMode)) {
                    actionValue = "one_shot_a";
                } else if ("wb_b".equals(wbMode)) {
                    actionValue = "one_shot_b";
                } else {
                    // Invalid operation, since mode is not set appropriately
                    this.getDevice().getLogger().debug("White balance one-push set triggered when not in a custom white balance mode.");
                    return null;
                }
                   
                return new GenericCameraCommand(oid, actionValue);
            }
            
            default: {
                return super.handleSpecialControlValues(cmd);
            } 
        }
    }
    
    /**
     * For the combined OID, red and blue are unpacked from the value. For red or blue, the target
     * param is written first, so reading both params afterwards gives one new value and one
     * current value, and these are packed into the combined gain. On a NullPointerException or
     * ParameterEncodingException inside the try, the error is logged and null is returned.
     */
    private GenericCameraCommand handleWhiteBalanceGainRequest(GenericCameraCommand cmd) {
        // Update the red, blue and combined gain parameters
        GenericCameraCommand retCommand = null;
        String tgtOid = cmd.getOidString();
        // The command value must be a non-null Integer; this unboxing sits outside the try, so a
        // failure here reaches the caller.
        int tgtVal = (Integer)cmd.getValue();
        AllInOneDevice device = getDevice();
        
        ParamNumber redGainParam = (ParamNumber)device.locateParam("paintbox.whitebalance.gain.r");
        ParamNumber blueGainParam = (ParamNumber)device.locateParam("paintbox.whitebalance.gain.b");
        ParamNumber combinedGainParam = (ParamNumber)device.locateParam("paintbox.whitebalance.gain.combined");
        
        Param<?> tgtParam = device.locateParam(tgtOid);
        
        int combinedGain, redGain, blueGain;
        
        try {
            if ("paintbox.whitebalance.gain.combined".equals(tgtOid)) {
                combinedGain = tgtVal;
                redGain = CanonXcProtocolAdapter.unpackRedGainFromCombinedWbGain(combinedGain);
                blueGain = CanonXcProtocolAdapter.unpackBlueGainFromCombinedWbGain(combinedGain);
                
            } else {
                // In this situation either the red or blue gain has been passed as the tgtVal
                tgtParam.setValue(device, tgtVal, 0, UpdateType.SetResponse);
                
                redGain = redGainParam.getValue(0).intValue();
                blueGain = blueGainParam.getValue(0).intValue();
                
                combinedGain = CanonXcProtocolAdapter.packCombinedWbGainFromRedBlue(redGain, blueGain);
            }
            
            // All three params are written, including the one set just above, so the red, blue and
            // combined params always agree after the call.
            redGainParam.setValue(device, redGain, 0, UpdateType.SetResponse);
            blueGainParam.setValue(device, blueGain, 0, UpdateType.SetResponse);
            combinedGainParam.setValue(device, combinedGain, 0, UpdateType.SetResponse);
            
            retCommand = new GenericCameraCommand("paintbox.whitebalance.gain.combined", Integer.valueOf(combinedGain));
            
        } catch (NullPointerException | ParameterEncodingException e) {
            device.getLogger().exception(e, "When updating parameters after request to change " + tgtOid);
        }
        
        return retCommand;
    }
    
    @SuppressWarnings("unchecked")
    protected GenericCameraCommand handlePanTiltRequest(GenericCameraCommand cmd) {
        /**
         * Canon PTZ doesn't have an inverted pan / tilt parameter to request inversion of the
         * joystick. This must be handled by us. 
         * Since we handle the inversion, we need to ensure that when we update the parameters
         * on a request, we update them appropriately (eg. if a client requests to set pantilt to
         * [90, 90] we should update the combined parameter according to what the camera is
         * expecting on return.
         */
        GenericCameraCommand retCommand = null;
        String tgtOid = cmd.getOidString();
        // The same Integer precondition applies here, and this line is likewise outside the try.
        int tgtVal = (Integer)cmd.getValue();
        AllInOneDevice device = getDevice();
        
        ParamNumber panParam = (ParamNumber)device.locateParam("ptzjoystick.vel.pan");
        ParamNumber tiltParam = (ParamNumber)device.locateParam("ptzjoystick.vel.tilt");
        ParamNumber combParam = (ParamNumber)device.locateParam("ptzjoystick.vel.pantilt");
        
        Param<?> tgtParam = device.locateParam(tgtOid);
        
        int panVal = 0, tiltVal = 0, combVal = 0;
        int combValToCam = 0;
        
        try {
            // When only pan or only tilt arrives, the other axis keeps its last stored value and
            // both are packed together.
            if (tgtOid.equals("ptzjoystick.vel.pan") || tgtOid.equals("ptzjoystick.vel.tilt")) {
                // Update the "display value" of the param before converting it to the combined param
                tgtParam.setValue(device, tgtVal, 0, UpdateType.SetResponse);
                
                panVal = (Integer)panParam.getValue(0);
                tiltVal = (Integer)tiltParam.getValue(0);
                
                combVal = CanonXcProtocolAdapter.packCombinedVelFromPanTilt(panVal, tiltVal);
                combParam.setValue(device, combVal, 0, UpdateType.SetResponse);
                
                // Inversion is plain negation per axis, so 0 stays 0 and a velocity of 7 becomes
                // -7.
                int panValToCam = (this.isPanInverted()) ? panVal * -1: panVal;
                int tiltValToCam = (this.isTiltInverted()) ? tiltVal * -1: tiltVal;
                combValToCam = CanonXcProtocolAdapter.packCombinedVelFromPanTilt(panValToCam, tiltValToCam);
                retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", Integer.valueOf(combValToCam));
                
            } else if (tgtOid.equals("ptzjoystick.vel.pantilt")) {
                // Our params need to store the un-inverted value
                combVal = tgtVal;
                // The incoming combined value is taken as un-inverted, so it is unpacked and
                // stored first and only then inverted for the camera.
                panVal = CanonXcProtocolAdapter.unpackPanFromCombinedVel(combVal);
                tiltVal = CanonXcProtocolAdapter.unpackTiltFromCombinedVel(combVal);
                
                panParam.setValue(device, panVal, 0, UpdateType.SetResponse);
                tiltParam.setValue(device, tiltVal, 0, UpdateType.SetResponse);
                
                combParam.setValue(device, combVal, 0, UpdateType.SetResponse);
                
                int panValToCam = (this.isPanInverted()) ? panVal * -1: panVal;
                int tiltValToCam = (this.isTiltInverted()) ? tiltVal * -1: tiltVal;
                combValToCam = CanonXcProtocolAdapter.packCombinedVelFromPanTilt(panValToCam, tiltValToCam);
                retCommand = new GenericCameraCommand("ptzjoystick.vel.pantilt", Integer.valueOf(combValToCam));
            }
            
            // OIDs other than the three velocity OIDs leave retCommand null, so nothing is sent
            // for them.
            if (retCommand != null) {
                // The value is already inverted here, so it is sent to the camera directly.
                this.getCameraModel().getCommandSender().sendCommandToCamera(retCommand);
            }
            
        } catch (NullPointerException | ParameterEncodingException e) {
            device.getLogger().exception(e, "When updating parameters after request to change " + tgtOid);
        }
        
        // Always null, because the command was already sent directly above.
        return null;
    }
    
    protected GenericCameraCommand handlePanTiltPosRequest(GenericCameraCommand cmd) {
        // Not-supported on Canon cameras
        return cmd;
    }
    
    /**
     * Each .inc case sets isIncrease and falls through to its .dec case, so both share one target
     * OID and differ only in direction. For the shutter, the target OID depends on the current
     * shutter mode. Any unknown OID is logged as an error and yields null.
     */
    private GenericCameraCommand handleIncrementCommands(String strOid) {
        String commandOidStr = null;
        boolean isIncrease = false;
        
        // Calculate next parameter value based on constraint and current value
        switch (strOid) {
        
            case "paintbox.mastergain.inc": 
                isIncrease = true;
                // fall through
                
            case "paintbox.mastergain.dec": {
                commandOidStr = "paintbox.mastergain";
                break;
            }
            
            case "paintbox.iris.control.inc": 
                isIncrease = true;
                // fall through
                
            case "paintbox.iris.control.dec": {
                commandOidStr = "paintbox.iris.control";
                break;
            }
            
            case "paintbox.whitebalance.color.inc": 
                isIncrease = true;
                // fall through
                
            case "paintbox.whitebalance.color.dec": {
                // Associate the HTTP exposed OID with the corresponding Canon (XC) command
                commandOidStr = "paintbox.whitebalance.color.slider";
                break;
            }
            
            case "paintbox.whitebalance.gain.r.inc": 
                isIncrease = true;
                // fall through
                
            case "paintbox.whitebalance.gain.r.dec": {
                // Associate the HTTP exposed OID with the corresponding Canon (XC) command
                commandOidStr = "paintbox.whitebalance.gain.r";
                break;
            }
            
            case "paintbox.whitebalance.gain.b.inc": 
                isIncrease = true;
                // fall through
                
            case "paintbox.whitebalance.gain.b.dec": {
                // Associate the HTTP exposed OID with the corresponding Canon (XC) command
                commandOidStr = "paintbox.whitebalance.gain.b";
                break;
            }
            
            case "paintbox.shutter.preset.inc":
                isIncrease = true;
                // fall through
            case "paintbox.shutter.preset.dec": {
                // getActiveShutterOid picks the shutter param to step from the mode string; a null
                // result is treated as an invalid mode.
                String shutterMode = (String)getCameraModel().getParamValue("paintbox.shutter.mode");
                commandOidStr = CanonXcProtocolAdapter.getActiveShutterOid(shutterMode);
                
                if (commandOidStr == null) {
                    getDevice().getLogger().debug("Shutter increment command sent when shutter mode is not valid.");
                    return null;
                }
                
                break;
            }
            
            default: {
                getDevice().getLogger().error("Increment parameter " + strOid + " has no mapped parameter to increment.");
                return null;
            }
        }
        
        return createParamIncrementCommand(commandOidStr, isIncrease);
    }
    
    /**
     * Only a ParamNumber with a constraint produces a command. A missing or non-number param
     * returns null without logging, and a param with no constraint logs an error and returns null.
     */
    public GenericCameraCommand createParamIncrementCommand(String oidStr, boolean isIncrease) {
        Number newVal = -1;
        GenericCameraCommand retCommand = null;
        Param<?> param = getDevice().locateParam(oidStr);
        
        if (param instanceof ParamNumber) {
            Constraint constraint = param.getConstraint();
            
            if (constraint != null) {
                // Calculate the next value based on constraint, current value and increase/decrease parameter
                if (constraint instanceof ConstraintIntChoice) {
                    newVal = incrementChoiceConstraint(param, isIncrease);
                    
                } else if (constraint instanceof ConstraintNumberRange) {
                    newVal = incrementRangeConstraint(param, isIncrease);
                    
                    // A stepped range value is computed in float and autoboxed as Float, while a
                    // clamped value is the constraint's own bound object. A Float is truncated
                    // toward zero, so current 10 plus step 2 gives 12.0f and then 12, and -2.5f
                    // would become -2.
                    if (newVal instanceof Float) {
                        // Convert to an integer - truncate if necessary
                        newVal = newVal.intValue();
                    }
                    
                } else {
                    this.getDevice().getLogger().error("Request to create increment command for " + oidStr + "failed as the constraint is not a range or choice constraint");
                }
                
                retCommand = new GenericCameraCommand(oidStr, newVal);
                
            } else {
                this.getDevice().getLogger().error("Request to create increment command for " + oidStr + " failed as the param has no constraint");
            }
        }
        
        return retCommand;
    }
    
    /**
     * Finds the index of the current value among the choices, moves one position in the requested
     * direction and stops at either end, then returns that choice's value. Example: with choice
     * values 0, 3 and 6 and a current value of 6, an increase stays at index 2 and returns 6
     * again. A non-Integer value throws ClassCastException.
     */
    protected Integer incrementChoiceConstraint(Param<?> param, boolean isIncrease) throws ClassCastException, NullPointerException {
        Integer result = null;
        ConstraintIntChoice constraint = (ConstraintIntChoice)param.getConstraint();
        NamedChoice[] choices = constraint.getChoices();
        int currentChoice = constraint.getChoice((Integer)param.getValue(0));
        
        if (isIncrease) {
            // If current value is at the end of the list, don't do anything
            if (currentChoice < choices.length - 1) {
                currentChoice++;
            }
            result = choices[currentChoice].getValue();
            
        } else {
            // If the current value is at the beginning of the list, don't do anything
            if (currentChoice > 0) {
                currentChoice--;
            }
            result = choices[currentChoice].getValue();
        }
        return result;
    }
    
    /**
     * Adds or subtracts the step size in float arithmetic and clamps to the constraint's bounds.
     * Example: current 95, step 10 and max 100 give 105f, which is above the max, so the max
     * object 100 is returned.
     */
    protected Number incrementRangeConstraint(Param<?> param, boolean isIncrease) throws ClassCastException, NullPointerException {
        ConstraintNumberRange constraint = (ConstraintNumberRange)param.getConstraint();
        Number currentVal = (Number)param.getValue(0);
        Number result;
        
        if (isIncrease) {
            result = currentVal.floatValue() + constraint.getStepSize().floatValue();
            // If result is above the max, set to the max
            if (result.floatValue() > constraint.getMaxval().floatValue()) {
                result = constraint.getMaxval();
            }
            
        } else {
            result = currentVal.floatValue() - constraint.getStepSize().floatValue();
            // If result is below min, set to min
            if (result.floatValue() < constraint.getMinval().floatValue()) {
                result = constraint.getMinval();
            }
        }
        
        return result;
    }

}
