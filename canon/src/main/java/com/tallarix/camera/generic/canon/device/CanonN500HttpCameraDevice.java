package com.tallarix.camera.generic.canon.device;

import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.model.ICameraModel;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.Param;

import java.io.InputStream;
import java.util.Arrays;

/**
 * This is the class for the N500 camera
 *
 */
public class CanonN500HttpCameraDevice extends CanonHttpCameraDevice {
    public CanonN500HttpCameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
        super(slotNum, frame, settings, CanonPtzCameraType.N500);
    }

    /**
     * Create the HTTP camera model. (Overridden to return a more specific camera model class)
     *
     */
    @Override
    protected ICameraModel createCameraModel() {
        //Override so it returns a more specific class
        return new CanonHttpCameraModel(this);
    }

    @Override
    protected InputStream getDeviceResourceStream() {
        return CanonN500HttpCameraDevice.class.getResourceAsStream("templates/CanonN500.ogjson");
    }

    /**
     * Returns a list of all the device parameters associated with this camera
     */
    @Override
    protected String[] getParamListenerList() {
        String[] parentList = super.getParamListenerList();
        // copyOf keeps the parent's order and adds one slot for the focus frame OID, so the 16
        // parent entries become 17.
        String[] paramList = Arrays.copyOf(parentList, parentList.length + 1);
        paramList[parentList.length] = "ptzjoystick.focus.frame";
        return paramList;
    }

    /**
     * Handle the camera specific param changes before passing off to the superclass.
     * <p>An example would be Iris setting becomes invalid when auto-iris is turned on.</p>
     */
    @Override
    public void paramChanged(Param<?> param) {
        String oid = param.getOid().toString();
        // The focus frame is handled here because the base switch has no case for it.
        if ("ptzjoystick.focus.frame".equals(oid)) {
            this.onFocusFrameModeChanged(param);
        } else {
            super.paramChanged(param);
        }
    }

    /**
     * Handles auto/manual focus mode changes.
     * Overridden for N500 to use the Focus Frame Mode param.
     * @param param the Focus Frame Mode param
     */
    @Override
    protected void onFocusFrameModeChanged(Param<?> param) {
        String frameMode = (String) param.getValue(0);
        // Focus mode is writable only when the frame is not auto, the opposite sense from
        // onAutoFocusModeChanged. Both handlers write the same param, so whichever event arrives
        // last wins.
        int modeAccess = this.getProtocolAdapter().isFocusFrameAuto(frameMode) ? 
                0 : 1;
        this.setParamAccess("ptzjoystick.focus.mode", modeAccess);
    }
        
}
