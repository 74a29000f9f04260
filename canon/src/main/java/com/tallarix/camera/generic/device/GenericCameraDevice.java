package com.tallarix.camera.generic.device;

import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.common.device.ICameraStore;
import com.tallarix.camera.common.device.ICameraStoreClientDevice;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.IParamListener;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A camera device. It is started by the host: it loads its template's params, creates its
 * model, applies its stored setup data and initializes the model. Param change requests go to
 * the model's axis manager as camera commands; the params listed by getParamListenerList() are
 * watched through paramChanged.
 */
public abstract class GenericCameraDevice extends Device implements ICameraStoreClientDevice, IParamListener {

    protected static final int COMMS_STATUS_BAD_AUTH = 0x400;
    /** Name of the store data holding the device's setup settings */
    private static final String SETUP_STORE = "setup";

    private final ConnectionSettings settings;
    private final ICameraLogger logger;
    /** Setup settings changed on this device, kept in its store */
    private final Map<String, Object> setupData = new HashMap<>();
    private volatile ICameraModel cameraModel;
    private volatile ICameraStore store;
    private volatile boolean isDirty;

    protected GenericCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
        super(slotNum, frame);
        this.settings = settings;
        System.Logger log = System.getLogger(getClass().getName());
        this.logger = new ICameraLogger() {
            public void error(String toLog) { log.log(System.Logger.Level.ERROR, prefix(toLog)); }
            public void warn(String toLog) { log.log(System.Logger.Level.WARNING, prefix(toLog)); }
            public void info(String toLog) { log.log(System.Logger.Level.INFO, prefix(toLog)); }
            public void debug(String toLog) { log.log(System.Logger.Level.DEBUG, prefix(toLog)); }
            public void user(String toLog) { log.log(System.Logger.Level.INFO, prefix("USER: " + toLog)); }
            public void exception(Exception e, String toLog) { log.log(System.Logger.Level.ERROR, prefix(toLog), e); }
            private String prefix(String toLog) { return getName() + ": " + toLog; }
        };
    }

    /**
     * @return the camera model, created when the device starts
     */
    protected abstract ICameraModel createCameraModel();

    /**
     * @return the model, null before the device starts
     */
    public ICameraModel getCameraModel() {
        return cameraModel;
    }

    public abstract GenericProtocolAdapter getProtocolAdapter();

    /**
     * @return the stream of the device's .ogjson template
     */
    protected abstract InputStream getDeviceResourceStream();

    /**
     * @return true if the device needs a secure store before its command sender is built
     */
    protected boolean getRequiresSecureStore() {
        return false;
    }

    /**
     * @return the device's store, from its frame; null when the frame keeps none
     */
    public ICameraStore getStore() {
        ICameraStore s = store;
        if (s == null && getFrame() instanceof GenericCameraFrame frame) {
            s = frame.getDeviceStore(this);
            store = s;
        }
        return s;
    }

    protected ConnectionSettings getConnectionSettings() {
        return settings;
    }

    public ICameraLogger getLogger() {
        return logger;
    }

    /**
     * @return the param, null when absent
     */
    public Param<?> locateParam(String oid) {
        return getParam(oid);
    }

    /**
     * Start sequence: template params, store and setup data, model (with its sender), listeners,
     * device overrides, then the model is initialized.
     */
    @Override
    public void start() {
        if (isStarted()) {
            return;
        }
        super.start();
        try (InputStream in = getDeviceResourceStream()) {
            if (in == null) {
                logger.error("No device template found.");
            } else {
                loadParams(in);
            }
        } catch (IOException e) {
            logger.exception(e, "loading the device template");
        }
        ICameraStore s = getStore();
        if (s == null && getRequiresSecureStore()) {
            logger.error("No secure store for " + getUniqueIdentifier());
        } else if (s != null) {
            Map<String, Object> stored = s.loadStoreData(SETUP_STORE);
            if (stored != null) {
                synchronized (setupData) {
                    setupData.putAll(stored);
                }
            }
        }
        cameraModel = createCameraModel();
        for (String oid : new LinkedHashSet<>(List.of(getParamListenerList()))) {
            Param<?> param = getParam(oid);
            if (param != null) {
                param.addParamListener(this);
            } else {
                logger.debug("Cannot listen to missing param " + oid);
            }
        }
        Map<String, Object> storedSetupData;
        synchronized (setupData) {
            storedSetupData = new HashMap<>(setupData);
        }
        if (!loadDeviceOverrides(storedSetupData)) {
            logger.warn("Loading the device overrides failed.");
        }
        if (cameraModel instanceof GenericModel model) {
            model.setDeviceInitialized(true);
        }
    }

    /**
     * Apply the device specific overrides and the stored setup data.
     * @return true if successful
     */
    protected boolean loadDeviceOverrides(Map<String, Object> storedSetupData) {
        return true;
    }

    /**
     * @return the OIDs of the params whose changes reach paramChanged
     */
    protected String[] getParamListenerList() {
        return new String[] {"tally.enable", "tally.to.camera", "tally.state"};
    }

    /**
     * Tally params go to the tally manager; the gateway params are kept as values.
     */
    @Override
    public void paramChanged(Param<?> param) {
        String oid = param.getOid().getStrOID();
        if (oid.startsWith("tally.") && cameraModel instanceof AllInOneCameraModel model && model.getTallyManager() != null) {
            model.getTallyManager().tallyParamChanged(param);
        } else {
            logger.debug("Param " + oid + " = " + param.getValue(0));
        }
    }

    /**
     * The request path: preProcessRequestParamChange, then a camera command to the axis manager.
     * A value that sends nothing to the camera is kept by the device.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleParamChangeRequest(Param<?> param, int index, Object value) throws ParameterEncodingException {
        if (preProcessRequestParamChange(param, index, value)) {
            return;
        }
        String oid = param.getOid().getStrOID();
        if (!(cameraModel instanceof AllInOneCameraModel model) || model.getAxisManager() == null) {
            throw new ParameterEncodingException("Device not started: " + oid);
        }
        Object paramValue = toParamValue(param, value);
        GenericCameraCommand cmd = "paintbox.iris.auto_on".equals(oid) ? handleAutoIrisChange(param, paramValue)
                : new GenericCameraCommand(oid, paramValue);
        if (!model.getAxisManager().handleControlCommand(cmd)) {
            // Nothing went to the camera, so the device keeps the value itself
            ((Param<Object>) param).setValue(this, paramValue, index, Param.UpdateType.SetResponse);
        }
    }

    /**
     * Builds the command for an auto iris on/off request.
     */
    protected GenericCameraCommand handleAutoIrisChange(Param<?> param, Object reqValue) throws ParameterEncodingException {
        return new GenericCameraCommand(param.getOid().getStrOID(), reqValue, true);
    }

    /**
     * Handles a set request before it becomes a camera command: the shot store/recall triggers.
     * @return true if the request is consumed
     */
    @SuppressWarnings("unchecked")
    protected boolean preProcessRequestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        String oid = param.getOid().getStrOID();
        Object value = toParamValue(param, newValue);
        if (("camera.shot.set".equals(oid) || "camera.shot.cut".equals(oid)) && value instanceof Number shotNum) {
            if (!(cameraModel instanceof AllInOneCameraModel model)) {
                throw new ParameterEncodingException("Device not started: " + oid);
            }
            if ("camera.shot.set".equals(oid)) {
                model.storeShot(shotNum.intValue());
            } else {
                model.recallShot(shotNum.intValue());
            }
            ((Param<Object>) param).setValue(this, value, index, Param.UpdateType.SetResponse);
            return true;
        }
        return false;
    }

    /**
     * Commands are only handled by handleCommandLocally, which answers their listeners.
     */
    @Override
    protected void handleCommand(Command c) {
        if (!handleCommandLocally(c)) {
            logger.debug("Command not handled: " + (c == null ? null : c.getCommandID()));
        }
    }

    /**
     * @return true if the command was handled
     */
    protected boolean handleCommandLocally(Command c) {
        return false;
    }

    /**
     * Stops the command sender.
     */
    @Override
    public void close() {
        if (cameraModel instanceof GenericModel model && model.getCommandSender() != null) {
            model.getCommandSender().close();
        }
        super.close();
    }

    /**
     * Set or clear comms status bits; the result is the status the host shows.
     * @param replace true to clear every other bit first
     */
    public void setCommsStatus(int statusBits, boolean set, boolean replace) {
        synchronized (logger) {
            int status = replace ? 0 : getStatus();
            status = set ? (status | statusBits) : (status & ~statusBits);
            if (status != getStatus()) {
                logger.info("Comms status 0x" + Integer.toHexString(status));
                setStatus(status);
            }
        }
    }

    /**
     * The bad-credentials status bit is set while authentication is not valid.
     */
    public void setCommsAuth(boolean isValid) {
        setCommsStatus(COMMS_STATUS_BAD_AUTH, !isValid, false);
    }

    /**
     * Write a param value.
     * @param onlyIfChanged true to leave an equal value alone
     */
    @SuppressWarnings("unchecked")
    protected void updateParameter(String oid, Object value, int index, Param.UpdateType type, boolean onlyIfChanged) {
        Param<?> param = getParam(oid);
        if (param == null) {
            logger.warn("Cannot update missing param " + oid);
            return;
        }
        if (onlyIfChanged && Objects.equals(param.getValue(index), value)) {
            return;
        }
        try {
            ((Param<Object>) param).setValue(this, value, index, type);
        } catch (ParameterEncodingException e) {
            logger.exception(e, "updating " + oid);
        }
    }

    /**
     * Copy a stored int setting into its param.
     */
    protected void updateIntFromStoredData(Map<String, Object> storedSetupData, String oid) {
        Object stored = storedSetupData == null ? null : storedSetupData.get(oid);
        if (stored instanceof Number num) {
            updateParameter(oid, num.intValue(), 0, Param.UpdateType.Init, false);
        } else if (stored instanceof String str) {
            try {
                updateParameter(oid, Integer.parseInt(str.trim()), 0, Param.UpdateType.Init, false);
            } catch (NumberFormatException e) {
                logger.warn("Stored value of " + oid + " is not an int: " + str);
            }
        }
    }

    /**
     * @param access 0 read-only, 1 writable
     */
    protected void setParamAccess(String oid, int access) {
        Param<?> param = getParam(oid);
        if (param == null) {
            logger.debug("Cannot set access of missing param " + oid);
        } else {
            param.setAccess(access);
        }
    }

    /**
     * Keep a changed setup setting in the device's setup data and its store.
     * @return true if the value changed
     */
    protected boolean handleConfigSettingChangeRequest(Param<?> param, Object newValue) {
        Object current = param.getValue(0);
        boolean same = (current instanceof Number a && newValue instanceof Number b)
                ? a.doubleValue() == b.doubleValue()
                : Objects.equals(String.valueOf(current), String.valueOf(newValue));
        if (same) {
            return false;
        }
        Map<String, Object> data;
        synchronized (setupData) {
            setupData.put(param.getOid().getStrOID(), newValue);
            data = new HashMap<>(setupData);
        }
        ICameraStore s = getStore();
        if (s != null) {
            s.saveStoreData(SETUP_STORE, data);
        }
        setDirty(true);
        return true;
    }

    /**
     * @return the "node-id" setting, or address:port
     */
    @Override
    public String getUniqueIdentifier() {
        String nodeId = settings == null ? null : settings.getSetting("node-id");
        if (nodeId != null) {
            return nodeId;
        }
        return settings == null ? getName() : settings.getSetting("address") + ":" + settings.getSetting("port");
    }

    /**
     * @return true if the dirty state changed
     */
    @Override
    public boolean setDirty(boolean isDirty) {
        boolean changed = this.isDirty != isDirty;
        this.isDirty = isDirty;
        return changed;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Save through the store.
     */
    @Override
    public boolean save() {
        ICameraStore s = getStore();
        boolean saved = s == null || s.save();
        if (saved) {
            isDirty = false;
        }
        return saved;
    }

    /**
     * A requested value as the param holds it: Integer or Float for a number param (Float when
     * the param holds a Float), the value itself otherwise.
     */
    private static Object toParamValue(Param<?> param, Object value) throws ParameterEncodingException {
        if (!(param instanceof ParamNumber) || value == null) {
            return value;
        }
        boolean isFloat = param.getValue(0) instanceof Float;
        try {
            if (value instanceof Number num) {
                return isFloat ? (Object) num.floatValue() : (Object) num.intValue();
            }
            String str = value.toString().trim();
            return isFloat ? (Object) Float.parseFloat(str) : (Object) (int) Double.parseDouble(str);
        } catch (NumberFormatException e) {
            throw new ParameterEncodingException("Not a number for " + param.getOid() + ": " + value);
        }
    }
}
