/*
 * Specializes the all-in-one camera model for a Canon HTTP camera. It narrows the command sender
 * and device getters to the Canon types and creates a CanonHttpAxisManager. It also adds the two
 * joystick invert params to the listened list and routes their changes to the axis option
 * handling. The command sender's stream is started when the device becomes initialized, and "idle"
 * and "standby" power mode strings are mapped to the standby flag.
 */
package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;
import com.tallarix.camera.generic.canon.device.drivers.CanonHttpCommandSender;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CanonHttpCameraModel extends AllInOneCameraModel {
    
    /**
     * Defaults to 10; the setter ignores zero and negative values, so this field stays positive.
     */
    private volatile int panTiltSpeedOffset = 10;

    public CanonHttpCameraModel(CanonHttpCameraDevice device) {
        super(device);
    }
    
    @Override
    public CanonHttpCommandSender getCommandSender() {
        return (CanonHttpCommandSender)super.getCommandSender();
    }
    
    public void reconnect() {
        // Reconnect is skipped when no command sender exists yet.
        if (getCommandSender() != null) {
            getCommandSender().reconnect();
        }
    }

    @Override
    public CanonHttpCameraDevice getDevice() {
        return (CanonHttpCameraDevice)super.getDevice();
    }

    @Override
    protected CanonHttpAxisManager createAxisManager() {
        return new CanonHttpAxisManager(this);
    }

    @Override
    protected String[] getParamListenerList() {
        // The base array is copied into an ArrayList because the list from Arrays.asList is
        // fixed-size, and the remove below would throw UnsupportedOperationException on it.
        List<String> paramList = new ArrayList<>(Arrays.asList(super.getParamListenerList()));
        
        paramList.add("camera.joystick.invert.horizontal");
        paramList.add("camera.joystick.invert.vertical");
        
        // The on-screen menu on/off parameter is not listened to on Canon cameras.
        paramList.remove("onscreen.menu.on"); 
        
        return paramList.toArray(new String[paramList.size()]);
    }

    @Override
    public void paramChanged(Param<?> param) {
        String oidstr = param.getOid().toString();
        
        switch (oidstr) {
            // AxisManager controlled parameters
            case "camera.joystick.invert.horizontal":
            case "camera.joystick.invert.vertical":
                // Invert option changes go to the axis option path instead of the base handler.
                this.onAxisOptionChanged(param);
                break;
                
            default:
                super.paramChanged(param);
        }
    }
    
    public int getPanTiltSpeedOffset() {
        return panTiltSpeedOffset;
    }

    public void setPanTiltSpeedOffset(int panTiltSpeedOffset) {
        if (panTiltSpeedOffset > 0) {
            this.panTiltSpeedOffset = panTiltSpeedOffset;
        }
    }
    
    @Override
    public void setDeviceInitialized(boolean isInitialized) {
        // The stream is started only when the device becomes initialized.
        if (isInitialized) {
            // The stream is started before the base class records the new initialized state.
            getCommandSender().startStream();
        }
        super.setDeviceInitialized(isInitialized);
    }
    
    public void updatePowerMode(String powerMode) {
        // Only "idle" and "standby" power modes are handled
        if ("idle".equals(powerMode)) {
           // Any other value, including null, leaves the standby mode unchanged.
           this.setStandbyMode(false);
           
        } else if ("standby".equals(powerMode)) {
            this.setStandbyMode(true);
        }
    }
}
