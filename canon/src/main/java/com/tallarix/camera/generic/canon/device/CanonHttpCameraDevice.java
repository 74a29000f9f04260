package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.device.ISecureCameraStore;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.drivers.CanonHttpCommandSender;
import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.canon.device.model.CanonTallyManager;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.param.cmd.ICommandResponseListener;
import com.tallarix.gear.util.ExternalObjectCreator;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Map;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * Top level class for all Canon devices using the HTTP CMD interface
 *
 */
public abstract class CanonHttpCameraDevice extends AllInOneDevice implements IParamUpdateHandler {
    private static final boolean DEVICE_MODEL_LOCKED = false; 
    public static final int COMMS_STATUS_OVERLOADED_SET = 0x1000;
    public static final int COMMS_STATUS_MAX_CLIENTS_SET = 0x2000;

    /**
     * Final and fixed by each subclass constructor; it supplies the hardware and model names.
     */
    private final CanonPtzCameraType cameraType;

    protected CanonHttpCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings,
        CanonPtzCameraType cameraType) {
        super(slotNum, frame, settings);

        this.cameraType = cameraType;
    }
    
    @Override
    public CanonXcProtocolAdapter getProtocolAdapter() {
        return CanonXcProtocolAdapter.getInstance();
    }

    /**
     * Always return that the device model is not locked
     */
    public boolean isDeviceModelLocked() {
        return DEVICE_MODEL_LOCKED;
    }

    public String getHardwareName() {
        return cameraType.getHardwareName();
    }

    public String getModelName() {
        return cameraType.getModelName();
    }

    @Override
    public CanonHttpCameraModel getCameraModel() {
        // The cast holds only while createCameraModel returns a CanonHttpCameraModel. A subclass
        // override that returns another ICameraModel makes this throw ClassCastException.
        return (CanonHttpCameraModel)super.getCameraModel();
    }

    @Override
    protected ICameraModel createCameraModel() {
        return new CanonHttpCameraModel(this);
    }

    @Override
	public CanonTallyManager createTallyManager(GenericModel model) {
		return new CanonTallyManager(model);
	}

    /**
     * This device using a secure camera store.
     * 
     * @return true
     */
    @Override
    protected boolean getRequiresSecureStore() {
        return true;
    }

    /**
     * Get the saved secure storage, only valid if the device requires it
     */
    @Override
    public ISecureCameraStore getStore() {
        // Throws ClassCastException unless the stored object implements ISecureCameraStore.
        return (ISecureCameraStore)super.getStore();
    }

    /**
     * Returns a list of all the device parameters associated with this camera
     */
    @Override
    protected String[] getParamListenerList() {
        // paramChanged acts only on the OIDs it receives. A new case there needs its OID added
        // here too, as the N500 subclass does for the focus frame.
        return new String[]{"camera.model",
                            "paintbox.shooting.mode",
                            "paintbox.iris.auto_on",
                            "paintbox.mastergain.auto_on",
                            "paintbox.whitebalance.mode",
                            "paintbox.shutter.mode",
                            "paintbox.iris.auto_on",
                            "ptzjoystick.focus.auto_on",
                            "params.gateway.visca.enable",
                            "params.gateway.visca.block.auto",
                            "params.gateway.furio.enable",
                            "params.gateway.furio.pollOnStatus",
                            "params.gateway.furio.invertIris",
                            "tally.enable",
                            "tally.to.camera",
                            "tally.state"
                            };
    }

    /**
     * Get the InputStream to load the devices resource file from
     * 
     * @return an InputStream to load the devices resource file from
     */
    protected abstract InputStream getDeviceResourceStream();

    /**
     * This creates the commands sender for the camera model.
     * The delegate method is used to prevent circular references in the creation of
     * the camera device and the camera model
     * 
     * @param cameraModel the cameraModel to associate the commandSender with
     * @return the commandSender for that camera
     * @throws UnknownHostException If there is an error creating the commandSender due to a network issue
     */
    @Override
    public GenericCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException {
        // The sender is built with the credentials held in the secure store from getStore().
        return new CanonHttpCommandSender(
                (CanonHttpCameraModel)cameraModel, getConnectionSettings(), getStore());
    }

    /**
     * Ask the command sender to poll the camera for the current value of the given param.
     */
    public void requestParamUpdateFromCamera(String paramOid) {
        AllInOneCameraModel model = getCameraModel();
        // Does nothing until both the model and its command sender exist.
        if (model != null && model.getCommandSender() != null) {
            model.getCommandSender().poll(new String[]{paramOid});
        }
    }

    /**
     * Delegate updating camera params to the protocol adapter
     */
    @Override
    public void updateCameraParam(String oidStr, Object newValue) throws MessageHandlerException {
        getProtocolAdapter().updateCameraParam(this, oidStr, newValue);
    }

    /**
     * Delegate updating param constraints to the protocol adapter
     */
    @Override
    public void updateParamConstraint(String oidStr, Constraint newConstraint) throws MessageHandlerException {
        getProtocolAdapter().updateParamConstraint(this, oidStr, newConstraint);
    }

    /**
     * Oids 3, 502, 503 and 504 load grid templates from resources. Other oids, and any failure
     * while building one of these, go to the superclass.
     */
    @Override
    public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
        try {
            switch (oid) {
                // This path is resolved against GenericCameraDevice's package, not this class's
                // package.
                case 3:
                    // return the template for the encapsulated SonyBrc commands
                    ExternalObject eo = ExternalObjectCreator.getDefault().createExternalObject( 
                            oid, "xml",
                            GenericCameraDevice.class.getResource("templates/SonyBrcWrapper.grid"));
                    // Enable the device to show status on the grid, the grid must also enable showing status for
                    // this to be activated.
                    ExternalObjectCreator.getDefault().setShowStatus(eo, true);
                    return eo;

                case 502:
                    // return Paintbox for device
                    eo = ExternalObjectCreator.getDefault().createExternalObject(
                            oid, "xml",
                            CanonHttpCameraDevice.class.getResource("templates/Canon-Paint.grid"));
                    // Status display stays off for the Canon grids, unlike oid 3.
                    ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                    return eo;

                case 503:
                    // return Config for device
                    eo = ExternalObjectCreator.getDefault().createExternalObject(
                            oid,"xml",
                            CanonHttpCameraDevice.class.getResource("templates/Canon-Config.grid"));
                    ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                    return eo;

                case 504:
                    // return Recall Options for device
                    eo = ExternalObjectCreator.getDefault().createExternalObject(
                            oid,"xml",
                            CanonHttpCameraDevice.class.getResource("templates/Canon-RecallOptions.grid"));
                    ExternalObjectCreator.getDefault().setShowStatus(eo, false);
                    return eo;

                default:
                    return super.getExternalObject(oid, storeInCache, forceRefresh);
            }
        } catch (Exception e) {
            // The oid is logged in hex, so 502 appears as "1f6".
            getLogger().exception(e, "loading external object "+Integer.toHexString(oid));
            return super.getExternalObject(oid, storeInCache, forceRefresh);
        }
    }

    public void setCommsAuth(boolean isValid) {
        // The flag is set when the credentials are not valid, so passing true clears it.
        this.setCommsStatus(COMMS_STATUS_BAD_AUTH, !isValid, false);
    }

    public void setCommsOverload(boolean isOverloaded) {
        this.setCommsStatus(COMMS_STATUS_OVERLOADED_SET, isOverloaded, false);
    }

    public void setCommsMaxConnections(boolean isExceeded) {
        this.setCommsStatus(COMMS_STATUS_MAX_CLIENTS_SET, isExceeded, false);
    }

    /**
     * The override to load the device specific overrides from the ogJson.
     * 
     * @param storedSetupData the map containing the stored setup parameters.
     * @return true if successful
     */
    @Override
    protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
        // Set the model name
        updateParameter("params.setup.model", this.getModelName(), 0, Param.UpdateType.Init, false);

        // The model name is published before the stored data is applied, and the username after
        // it.
        boolean success = super.loadDeviceOverrides(storedSetupData);

        //Update the username param with the stored username, (Don't return the password)
        try {
            // A storage failure is only logged and does not change the returned success value.
            updateParameter("params.setup.username", this.getStore().getUsername(), 0, Param.UpdateType.SetResponse, false);
        } catch (StorageException e) {
            getLogger().exception(e, "when loading secure store settings.");
        }

        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.horizontal");
        updateIntFromStoredData(storedSetupData, "camera.joystick.invert.vertical");

        return success;
    }

    /**
     * Handle command locally, this is used to intercept the command and save the username/password
     */
    @Override
    protected boolean handleCommandLocally(Command c) {
        // A null command or command ID returns false without reaching the superclass.
        boolean isHandled = false;
        if (c != null && c.getCommandID() != null) {
            String cmdOid = c.getCommandID().getStrOID();
            Map<String, Object> commandArgs = c.getArguments();
            String responseMsg = "No handler";
            boolean isSuccess = false;

            if ("cmds.updateAuth".equals(cmdOid)) {
                String username = (String)commandArgs.get("username");
                String password = (String)commandArgs.get("password");

                responseMsg = setCredentials(username, password);
                // setCredentials returns an empty string on success.
                isSuccess = responseMsg.isEmpty();
                isHandled = true;
                getLogger().user("Operator updated HTTP connection credentials.");
            }

            if (!isHandled && super.handleCommandLocally(c)) {
                //The superclass handled the command and answered its listener
                return true;
            }

            //If this command has a listener, then send the response.
            ICommandResponseListener listener = c.getListener();
            // A command that neither this class nor the superclass handles gets a failure with
            // "No handler".
            if (listener != null) {
                listener.responseRecieved(c, isSuccess, responseMsg);
                getLogger().debug("Finished processing command " + cmdOid + " Results: " + isHandled
                        + " Sending response to command: " + responseMsg);
            }
        }
        return isHandled;
    }

    /**
     * Set the auth credentials stored for the camera. Note that this does not validate the
     * new credentials against the camera.
     */
    protected String setCredentials(String username, String password) {
        // Empty means success. Any other text is the error message handed back to the caller.
        String responseMsg = "";

        try {
            //Check the parameters first
            if (username == null || username.trim().isEmpty()) {
                responseMsg = "No username provided.";
            } else if (password == null || password.trim().isEmpty()) {
                responseMsg = "No password provided.";
            } else {
                //Update the stored password and username
                ISecureCameraStore store = getStore();
                // Both values are written under the store's lock, so code locking the same store
                // never sees a new username with the old password.
                synchronized (store) {
                    store.setUsername(username);
                    store.setPassword(password);
                }
                // Only the username is published as a param, never the password.
                updateParameter("params.setup.username", username, 0, Param.UpdateType.SetResponse, false);
            }
        } catch (StorageException e) {
            responseMsg = "Failed to update stored camera settings: " + e.getMessage();
        } catch (IllegalStateException e) {
            //Will be thrown if the store doesn't exist
            responseMsg = "Failed to update the camera credentials storage as the storage node no longer exists";
            getLogger().exception(e, responseMsg);
        }

        // The reconnect runs only after a successful store update, so the sender picks up the new
        // credentials.
        if (!responseMsg.isEmpty()) {
            //Log errors in the response message
            getLogger().warn(responseMsg);
        } else {
            //Update the device with the new connect settings
            getCameraModel().getCommandSender().reconnect();
        }

        return responseMsg;
    }

    /**
     * Handle the camera specific param changes before passing off to the superclass.
     * <p>An example would be Iris setting becomes invalid when auto-iris is turned on.</p>
     */
    @Override
    public void paramChanged(Param<?> param) {
        // Each case below consumes the change; only the default forwards it to the superclass.
        switch (param.getOid().toString()) {
            case "camera.model":
                this.checkCameraModel(param);
                break;
            case "paintbox.shooting.mode":
                this.onShootingModeChanged(param);
                break;
            case "paintbox.iris.auto_on":
                this.onAutoIrisModeChanged(param);
                break;
            case "paintbox.mastergain.auto_on":
                this.onAutoGainModeChanged(param);
                break;
            case "paintbox.whitebalance.mode":
                this.onWhiteBalanceModeChanged(param);
                break;
            case "paintbox.shutter.mode":
                this.onShutterModeChanged(param);
                break;
            case "ptzjoystick.focus.auto_on":
                this.onAutoFocusModeChanged(param);
                break;
            default:
                //Pass any other parameter changes onto the super class
                super.paramChanged(param);
                break;
        }
    }

    /**
     * Check that we are connected to a supported camera
     */
    private void checkCameraModel(Param<?> param) {
        String modelName = (String) param.getValue(0);
        // A null or different model string marks the camera invalid. The match is exact and
        // case-sensitive.
        boolean isValid = this.getHardwareName().equals(modelName);
        getCameraModel().setCamValidity(isValid, false);
    }

    /**
     * Camera shooting mode command received.
     * @param param The Shooting mode param
     */
    protected void onShootingModeChanged(Param<?> param) {
        // Access 1 makes a param writable and 0 disables it, as in every handler below.
        String shootingMode = (String) param.getValue(0);
        //Only allow manual control in manual mode
        int paramAccess = CanonXcProtocolAdapter.isShootingModeAuto(shootingMode) ? 
                0 : 1;
        //in auto mode all of these params are disabled
        this.setParamAccess("paintbox.iris.auto_on", paramAccess);
        this.setParamAccess("paintbox.shutter.mode", paramAccess);
        this.setParamAccess("paintbox.backlight.on", paramAccess);
        this.setParamAccess("paintbox.whitebalance.mode", paramAccess);
        this.setParamAccess("paintbox.mastergain.auto_on", paramAccess);
    }

    /**
     * Camera auto/manual iris command received.
     * @param param the Iris auto/manual state param
     */
    protected void onAutoIrisModeChanged(Param<?> param) {
        String autoIris = (String) param.getValue(0);
        int controlAccess = CanonXcProtocolAdapter.isIrisAuto(autoIris) ? 
                0 : 1;
    
        //Set access for all the Iris controls
        this.setParamAccess("paintbox.iris.control", controlAccess);
        this.setParamAccess("paintbox.iris.control.fval", controlAccess);
        this.setParamAccess("paintbox.iris.control.dec", controlAccess);
        this.setParamAccess("paintbox.iris.control.inc", controlAccess);
    }

    /**
     * Camera auto/manual gain command received.
     * @param param the Gain auto/manual state param
     */
    private void onAutoGainModeChanged(Param<?> param) {
        String autoGain = (String) param.getValue(0);
        int controlAccess = CanonXcProtocolAdapter.isGainAuto(autoGain) ? 
                0 : 1;
    
        //Set access for all the Gain controls
        this.setParamAccess("paintbox.mastergain", controlAccess);
        this.setParamAccess("paintbox.mastergain.dec", controlAccess);
        this.setParamAccess("paintbox.mastergain.inc", controlAccess);
    }

    /**
     * Camera WB mode command received.
     * @param param The WB mode param
     */
    protected void onWhiteBalanceModeChanged(Param<?> param) {
        // wbMode must not be null, because a switch on a null String throws NullPointerException.
        String wbMode = (String) param.getValue(0);

        int colorAccess, gainsAccess, onepushAccess;

        // define access control for color temperature UI settings
        switch (wbMode) {
            case "auto":
                // auto mode cannot change color temperature
                colorAccess = 0;
                gainsAccess = 0;
                onepushAccess = 0;
                break;
            case "manual":
                // manual mode can change gains but not preset or onepush
                colorAccess = 0;
                gainsAccess = 1;
                onepushAccess = 0;
                break;
            case "wb_a":
            case "wb_b":
                // onepush modes can only use the trigger
                colorAccess = 0;
                gainsAccess = 0;
                onepushAccess = 1;
                break;
            // Any mode not listed above enables only the colour temperature controls.
            default:
                // keep trigger disabled normally
                colorAccess = 1;
                gainsAccess = 0;
                onepushAccess = 0;
        }

        // setup access control for these triplets
        this.setParamAccess("paintbox.whitebalance.color.slider", colorAccess);
        this.setParamAccess("paintbox.whitebalance.color.inc", colorAccess);
        this.setParamAccess("paintbox.whitebalance.color.dec", colorAccess);

        this.setParamAccess("paintbox.whitebalance.gain.r", gainsAccess);
        this.setParamAccess("paintbox.whitebalance.gain.r.inc", gainsAccess);
        this.setParamAccess("paintbox.whitebalance.gain.r.dec", gainsAccess);

        this.setParamAccess("paintbox.whitebalance.gain.b", gainsAccess);
        this.setParamAccess("paintbox.whitebalance.gain.b.inc", gainsAccess);
        this.setParamAccess("paintbox.whitebalance.gain.b.dec", gainsAccess);

        //Trigger is only writable in ONEPUSH modes 
        this.setParamAccess("paintbox.whitebalance.onepush.trigger", onepushAccess);
    }

    /**
     * Camera shutter mode command received.
     * @param param the shutter mode param
     */
    protected void onShutterModeChanged(Param<?> param) {
        // Only "speed" and "slow" enable the presets. "clearscan", "angle" and any unknown mode
        // leave them disabled. A null mode throws NullPointerException.
        String shutterMode = (String) param.getValue(0);
        int speedAccess;
        // define access control for shutter speed control UI settings
        switch (shutterMode) {
            case "clearscan":
            case "angle":    
                speedAccess = 0;
                break;
            case "speed":
            case "slow": 
                speedAccess = 1;
                break;
            default:
                speedAccess = 0;
        }
        // setup access control for shutter speeds
        this.setParamAccess("paintbox.shutter.preset", speedAccess);
        this.setParamAccess("paintbox.shutter.preset.dec", speedAccess);
        this.setParamAccess("paintbox.shutter.preset.inc", speedAccess);
    }


    /**
     * The focus mode is only writable while auto focus is on.
     */
    protected void onAutoFocusModeChanged(Param<?> param) {
        String autoFocus = (String) param.getValue(0);
        // Starts at 0, so the focus mode stays disabled unless auto focus is reported.
        int modeAccess = 0;

        if (this.getProtocolAdapter().isFocusModeAuto(autoFocus)) {
            modeAccess = 1;
        }
        this.setParamAccess("ptzjoystick.focus.mode", modeAccess);
    }

    /**
     * Handles auto/manual focus mode changes.
     * Overridden for devices that have a Focus Frame Mode param.
     * @param param the Focus Frame Mode param
     */
    protected void onFocusFrameModeChanged(Param<?> param) { }


    /**
     * Preprocess the outgoing set parameter request (may be overridden by
     * specific implementations)
     */
    @Override
    protected boolean preProcessRequestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        String oidstr = param.getOid().getStrOID();
        // Both joystick invert params are answered locally with a SetResponse, so the requester
        // always gets an update: either the new value or the unchanged current one. The superclass
        // never sees these two OIDs.
        if (oidstr.equals("camera.joystick.invert.horizontal") ||
            oidstr.equals("camera.joystick.invert.vertical")) {
            if (handleConfigSettingChangeRequest(param, newValue)) {
                ((Param)param).setValue(this, newValue, index, Param.UpdateType.SetResponse);
            } else {
                // config param setting didn't actually change - simply send update with current value
                ((Param)param).setValue(this, param.getValue(index), Param.UpdateType.SetResponse);
            }
            return true;
        }
        return super.preProcessRequestParamChange(param, index, newValue);
    }

    /**
     * Build the command for an auto iris on/off change.
     */
    protected GenericCameraCommand handleAutoIrisChange(Param<?> param, Object reqValue) throws ParameterEncodingException {
        // This only builds the command; the requested value is passed through unchanged.
        return new GenericCameraCommand("paintbox.iris.auto_on", reqValue, true);
    }
};
