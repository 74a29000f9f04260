package com.tallarix.camera.generic.device.model;

/**
 * A camera device's model.
 */
public interface ICameraModel {
}
