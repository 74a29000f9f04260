/*
 * Builds one all-in-one camera's axis manager, tally manager and command sender when it is
 * constructed, and connects the sender at once. It handles changes of two params: ack-delay
 * changes go to the sender, and menu-on changes may start a menu poll through the device's
 * protocol adapter. All other param changes go to the superclass. Once the device is initialized,
 * it replays the axis options and the current ack delay. Software shots are kept in a map by
 * number: storeShot fills it and recallShot reads it.
 */
package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.gear.param.Param;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Model of an all-in-one (PTZ) camera. It builds the axis manager, the tally manager and the
 * command sender, and keeps the software shots.
 */
public class AllInOneCameraModel extends GenericModel {

    private static final String MENU_ON_OID = "onscreen.menu.on";
    private static final String ACK_DELAY_OID = "params.model.camera.ackDelayMillis";

    private final AllInOneAxisManager axisManager;
    private final TallyManager tallyManager;
    private final GenericCommandSender commandSender;
    /** Stored shots by number */
    private final Map<Integer, Shot> shots = new HashMap<>();

    public AllInOneCameraModel(AllInOneDevice device) {
        super(device);
        // This overridable factory runs inside the constructor, so a subclass override runs before
        // that subclass's own fields are assigned.
        axisManager = createAxisManager();
        tallyManager = device.createTallyManager(this);
        // The sender stays null when the camera host cannot be resolved, and every later use in
        // this class checks for null.
        GenericCommandSender sender = null;
        try {
            sender = device.createCommandSender(this);
        } catch (UnknownHostException e) {
            getLogger().exception(e, "creating the command sender");
        }
        commandSender = sender;
        // A failed connect is only logged, and the sender is kept for later calls.
        if (commandSender != null && !commandSender.connect()) {
            getLogger().error("Failed to create the camera connection.");
        }
    }

    @Override
    public GenericCommandSender getCommandSender() {
        return commandSender;
    }

    @Override
    public AllInOneDevice getDevice() {
        return (AllInOneDevice) super.getDevice();
    }

    protected AllInOneAxisManager createAxisManager() {
        return new AllInOneAxisManager(this);
    }

    public AllInOneAxisManager getAxisManager() {
        return axisManager;
    }

    public TallyManager getTallyManager() {
        return tallyManager;
    }

    @Override
    protected String[] getParamListenerList() {
        // These are exactly the two OIDs matched by the switch in paramChanged.
        return new String[] {MENU_ON_OID, ACK_DELAY_OID};
    }

    @Override
    public void paramChanged(Param<?> param) {
        switch (param.getOid().getStrOID()) {
            case ACK_DELAY_OID:
                if (commandSender != null) {
                    commandSender.onCameraOptionChanged(param);
                }
                break;
            case MENU_ON_OID:
                // While the menus are on screen their state is read from the camera
                if (commandSender != null && getDevice().getProtocolAdapter().areMenusOnScreen(param.getValue(0))) {
                    commandSender.poll(getDevice().getProtocolAdapter().getMenuMsgs());
                }
                break;
            default:
                super.paramChanged(param);
                break;
        }
    }

    /**
     * An axis option param changed.
     */
    protected void onAxisOptionChanged(Param<?> param) {
        axisManager.handleAxisOptionChanged(param);
    }

    /**
     * Once the device is initialized the axis options and the camera options are replayed.
     */
    @Override
    public void setDeviceInitialized(boolean isInitialized) {
        super.setDeviceInitialized(isInitialized);
        if (isInitialized) {
            axisManager.initAxisOptionData();
            if (commandSender != null) {
                // The sender gets the current ack delay here even though the param itself did not
                // change.
                commandSender.onCameraOptionChanged(locateParam(ACK_DELAY_OID));
            }
        }
    }

    /**
     * Store the current values as shot number shotNum.
     */
    public void storeShot(int shotNum) {
        // The adapter gives a new shot of the family's kind. A shot that fails to store leaves any
        // earlier shot with that number in the map.
        Shot shot = getDevice().getProtocolAdapter().getShot(shotNum);
        if (shot != null && shot.store(this)) {
            synchronized (shots) {
                shots.put(shotNum, shot);
            }
            getLogger().info("Stored shot " + shotNum);
        } else {
            getLogger().warn("Shot " + shotNum + " not stored: invalid shot data.");
        }
    }

    /**
     * Recall stored shot number shotNum.
     */
    public void recallShot(int shotNum) {
        Shot shot;
        // The map is read and written only while holding its own lock, and the recall below runs
        // outside it.
        synchronized (shots) {
            shot = shots.get(shotNum);
        }
        if (shot == null) {
            getLogger().warn("Shot " + shotNum + " not stored, nothing to recall.");
            return;
        }
        getLogger().info("Recalling shot " + shotNum);
        shot.recall(this);
    }
}
