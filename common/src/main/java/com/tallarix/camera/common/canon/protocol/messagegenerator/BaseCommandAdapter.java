package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

/**
 * Default command adapter wrapping a Canon Camera API request that knows nothing of the device status.
 * It implements the {@link ICommandAdapter}.
 *
 */
public class BaseCommandAdapter implements ICommandAdapter {
  private final String camSetting;
  private final CanonCommandType commandType;

  /**
   * Constructor for BaseCommandAdapter.
   *
   * @param camSetting The Canon camera API path.
   */
  public BaseCommandAdapter(String camSetting) {
    // Without an explicit type the adapter issues Control commands.
    this(camSetting, CanonCommandType.Control);
  }

  /**
  * Constructor for BaseCommandAdapter with a specified command type.
  *
  * @param camSetting The Canon camera API path.
  * @param commandType The type of Canon camera command.
  */
  public BaseCommandAdapter(String camSetting, CanonCommandType commandType) {
    this.camSetting = camSetting;
    this.commandType = commandType;
  }

  /**
   * Get the Canon camera API path. Example control/focus/enable.
   * @return The Canon camera API path.
   */
  public String getCamSetting() {
    return this.camSetting;
  }

  @Override
  public String[] getCamSettings() {
    // A fresh one-element array is built on each call, so a caller can change it without affecting
    // the adapter.
    return new String[]{camSetting};
  }

  /**
   * Get the API value corresponding to the UI value.
   * This is a default implementation for simple commands - override {@code getApiValues}
   * for complex commands involving multiple parameters or weird transformations.
   *
   * @param uiValue The UI value to be converted into the Canon API value.
   * @return The Canon API value equivalent to the UI value.
   */
  public Object getApiValue(Object uiValue) {
    // Identity by default. Subclasses that override this still get the one-value wrapping from
    // getApiValues.
    return uiValue;
  }

  /**
   * Get the API values corresponding to the UI values.
   * By default, wraps the single API value into an
   * array.
   *
   * For finer control, override this method.
   * @param uiValue The UI value to be converted
   * into the Canon API values.
   * @return An array of Canon API values.
   */
  @Override
  public Object[] getApiValues(Object uiValue) {
    // Always exactly one value, matching the single entry from getCamSettings.
    return new Object[]{getApiValue(uiValue)};
  }

  @Override
  public CanonCommandType getCommandType() {
    return this.commandType;
  }
}
