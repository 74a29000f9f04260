package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

/**
 * Command Adapter is responsible for
 * converting the UI values into Canon API values
 * This allows us to do fine-grained mappings of UI values
 * to API values, or vice versa.
 */
public interface ICommandAdapter {
  
  /**
  * Get the Canon camera API paths. Example: control/focus/enable.
  * @return The Canon camera API paths.
  */
  String[] getCamSettings();
  
  /**
   * Get the Canon API values corresponding to the UI values.
   *
   * @param uiValue The UI values to be converted into the Canon API values.
   * @return The Canon API values equivalent to the UI values.
   */
  Object[] getApiValues(Object uiValue);
  
  /**
   * Get the command type of the Canon camera command.
   * @return The command type of the Canon camera command.
   */
  CanonCommandType getCommandType();
}
