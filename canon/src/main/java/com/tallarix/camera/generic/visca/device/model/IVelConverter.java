package com.tallarix.camera.generic.visca.device.model;

/**
 * Turns velocity requests for an axis into commands for that axis.
 */
public interface IVelConverter {

    /**
     * @param velocity the requested velocity; zero stops the axis
     */
    void velocityChanged(int velocity);

    /**
     * Stops any movement in progress.
     */
    void stop();
}
