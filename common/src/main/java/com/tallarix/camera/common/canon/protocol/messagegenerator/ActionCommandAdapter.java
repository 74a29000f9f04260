package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

import java.util.Arrays;

/**
 * Action command adapter that queries the Canon camera command endpoint with a given response.
 *
 */
public class ActionCommandAdapter extends MultiCommandAdapter {
  private final Object[] responses;

  /**
   * Constructor for ActionCommandAdapter.
   *
   * @param camSetting The Canon camera setting for the action.
   * @param response The response value to be sent with the action command.
   */
  public ActionCommandAdapter(String camSetting, String response) {
    // This form always sends a Menu command for one setting.
    super(CanonCommandType.Menu, camSetting);
    this.responses = new Object[]{response};
  }

  /**
   * Constructor for ActionCommandAdapter with a generic Object response.
   *
   * @param commandType The type of the command (e.g., Menu, Control, etc.).
   * @param response The response value to be sent with the action command.
   * @param camSettings The camera settings to be queried when the action command is invoked.
   */
  public ActionCommandAdapter(CanonCommandType commandType, Object response,
      String... camSettings) {
    super(commandType, camSettings);
    // The one response is sent for every setting, e.g. "stop" for both pan and tilt.
    this.responses = new Object[camSettings.length];
    Arrays.fill(this.responses, response);
  }

  /**
   * Constructor for ActionCommandAdapter with multiple responses.
   *
   * @param responses The response values to be sent with the action command.
   * @param camSettings The camera settings to be queried when the action command is invoked.
   */
  public ActionCommandAdapter(Object[] responses, String... camSettings) {
    // The responses array is stored as given, not copied. Null or empty is rejected because
    // getApiValues would have nothing to send.
    super(CanonCommandType.Control, camSettings);
    if (responses == null || responses.length == 0) {
      throw new IllegalArgumentException("Response values cannot be null or empty");
    }
    this.responses = responses;
  }

  @Override
  public Object[] getApiValues(Object uiValue) {
    // Returns the same array instance on every call, whatever uiValue is, null included.
    return this.responses; // Ignore UI value, return the response value instead
  }
}
