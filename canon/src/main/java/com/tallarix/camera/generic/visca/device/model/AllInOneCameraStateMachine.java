package com.tallarix.camera.generic.visca.device.model;

/**
 * States of an all-in-one camera.
 */
public class AllInOneCameraStateMachine {

    /**
     * The connection and activity state of a camera.
     */
    public enum GenericCameraState {
        DISCONNECTED, INACTIVE, ACTIVE
    }
}
