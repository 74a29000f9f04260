package com.tallarix.camera.generic.visca.protocol;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.protocol.VideoFormatManager;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine;
import com.tallarix.camera.generic.visca.device.model.Shot;
import com.tallarix.gear.param.Constraint;

/**
 * Protocol adapter of an all-in-one camera family: the messages polled, the value rules of its
 * modes, shots, and the VISCA gateway translator map. The constructor calls the init hooks, so
 * they run before a subclass's fields are set.
 */
public abstract class AllInOneProtocolAdapter extends GenericProtocolAdapter {

    private volatile IGatewayTranslatorMap viscaGatewayTranslator;

    protected AllInOneProtocolAdapter() {
        initViscaGatewayTranslator();
        populateConfirmStableMap();
        populateInquireAfterSetMap();
    }

    /** Register the VISCA gateway translator map with setViscaGatewayTranslator. */
    protected abstract void initViscaGatewayTranslator();

    protected void setViscaGatewayTranslator(IGatewayTranslatorMap translatorMap) {
        this.viscaGatewayTranslator = translatorMap;
    }

    /**
     * @return the VISCA gateway translator map, null when none is registered
     */
    public IGatewayTranslatorMap getViscaGatewayTranslator() {
        return viscaGatewayTranslator;
    }

    public abstract VideoFormatManager getVideoFormatManager();

    protected abstract void populateConfirmStableMap();

    protected abstract void populateInquireAfterSetMap();

    /** Inquiries of the initial camera status */
    public abstract GenericCameraCommand[] getInitCommandList();

    /** Inquiries of a camera status update */
    public abstract GenericCameraCommand[] getCameraStatusRequestCommandList();

    /** OIDs the poll timer polls */
    public abstract String[] getPollMsgs();

    /** OIDs the keep-alive pings in the given state */
    public abstract String[] getPingMsgs(AllInOneCameraStateMachine.GenericCameraState camState);

    /** OIDs read while the menus are on screen */
    public abstract String[] getMenuMsgs();

    public abstract Shot getShot(int shotId);

    public abstract boolean areMenusOnScreen(Object paramVal);

    public abstract boolean isPwrOnValue(Object paramVal);

    public abstract boolean isAutoexposureFullAuto(Object aeMode);

    public abstract boolean isAutoexposureManual(String aeMode);

    public abstract boolean isAutoexposureIrisPriority(String aeMode);

    public abstract boolean isAutoexposureShutterPriority(String aeMode);

    public abstract boolean isFocusModeAuto(Object focusMode);

    public abstract boolean isWhiteBalanceAuto(Object wbMode);

    public abstract boolean isWhiteBalanceOnepush(Object wbMode);

    public abstract boolean isWhiteBalanceManual(String wbMode);

    public abstract boolean isFocusFrameAuto(String focusFrameMode);

    public abstract float convertTiltToDeg(int tiltVal);

    public abstract float convertPanToDeg(int panVal);

    /**
     * Replace a param's constraint with one the camera reported.
     */
    public abstract void updateParamConstraint(IParamUpdateHandler device, String oidStr, Constraint newConstraint)
            throws MessageHandlerException;
}
