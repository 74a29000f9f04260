package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.drivers.CanonCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;

/**
 * Contract for turning one GenericCameraCommand into the Canon HTTP parameter change requests that
 * carry it; a single command can yield several requests.
 */
public interface ICanonMessageGenerator
{
   /**
    * Gets an array of HTTP representations of the given command for sending to the camera.
    * 
    * @param command The command to map.
    * @return An array of HTTP representations of the given command for sending to the camera.
    * @throws MessageHandlerException If the command cannot be mapped.
    */
   public CanonCameraParamChangeRequest[] generateCommands(GenericCameraCommand command) throws MessageHandlerException;
}
