package com.tallarix.camera.generic.protocol;

/**
 * Base of a camera family's video format support.
 */
public class VideoFormatManager {
}
