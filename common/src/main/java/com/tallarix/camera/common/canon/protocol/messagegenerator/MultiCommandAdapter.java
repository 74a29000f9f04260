package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

/**
 * Default implementation of the {@code ICommandAdapter} interface.
 * Converts UI commands that have a value of type Object[] to Canon API values.
 *
 */
public class MultiCommandAdapter implements ICommandAdapter {
  private final CanonCommandType commandType;
  private final String[] camSettings;

  /**
   * Constructor for MultiCommandAdapter.
   * Creates a Control adapter with the provided Canon camera settings.
   *
   * @param camSettings The Canon camera settings.
   */
  public MultiCommandAdapter(String... camSettings) {
    this(CanonCommandType.Control, camSettings);
  }
  
  /**
   * Constructor for MultiCommandAdapter.
   * @param commandType The type of the command.
   * @param camSettings The Canon camera settings.
   */
  public MultiCommandAdapter(CanonCommandType commandType, String... camSettings) {
    this.commandType = commandType;
    // The varargs array is kept as passed and returned by getCamSettings, so changes made by the
    // caller show through.
    this.camSettings = camSettings;
  }
  
  @Override
  public String[] getCamSettings() {
    return camSettings;
  }
  
  @Override
  public Object[] getApiValues(Object uiValue) {
      if (uiValue instanceof Object[]) {
        Object[] values = (Object[]) uiValue;
        // There must be one value per setting, in the same order as camSettings.
        if (values.length != camSettings.length) {
          throw new IllegalArgumentException("Number of values provided (" + values.length 
                                             + ") does not match number of camera settings (" 
                                             + camSettings.length + ")");
        }
        // The caller's array is returned without copying.
        return values;
      }
      // A null uiValue fails the instanceof test and then throws NullPointerException from
      // getClass.
      throw new IllegalArgumentException("Expected an array of values for MultiCommandAdapter, but got: " 
                                         + uiValue.getClass().getName());
  }
  
  @Override
  public CanonCommandType getCommandType() {
    return commandType;
  }
}
