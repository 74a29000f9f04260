package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.GenericModel;
import com.tallarix.camera.generic.device.model.TallyManager;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;

import java.net.UnknownHostException;

/**
 * An all-in-one (PTZ) camera device. Its model builds the tally manager and the command sender
 * through this device.
 */
public abstract class AllInOneDevice extends GenericCameraDevice {

    protected AllInOneDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings settings) {
        super(slotNum, frame, settings);
    }

    /**
     * Create the command sender of the model; the model calls it while it is built.
     */
    public abstract GenericCommandSender createCommandSender(AllInOneCameraModel cameraModel) throws UnknownHostException;

    /**
     * Create the tally manager of the model; the model calls it while it is built.
     */
    public abstract TallyManager createTallyManager(GenericModel model);

    @Override
    public AllInOneCameraModel getCameraModel() {
        return (AllInOneCameraModel) super.getCameraModel();
    }

    @Override
    public abstract AllInOneProtocolAdapter getProtocolAdapter();
}
