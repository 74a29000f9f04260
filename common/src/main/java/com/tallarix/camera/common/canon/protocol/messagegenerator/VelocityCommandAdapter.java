package com.tallarix.camera.common.canon.protocol.messagegenerator;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;

/**
* Command adapter for the velocity command.
* Sets the control of the lens in terms of 
* speed and direction instead of absolute amount of change per command.
* Produces both the direction (or stop) and the speed values.
* 
*/
public class VelocityCommandAdapter implements ICommandAdapter {
  private static final String DEFAULT_STOP_CMD = "stop";
  private final String directionCamSetting;
  private final String speedCamSetting;
  private final String positiveDirectionCmd;
  private final String negativeDirectionCmd;
  private final String stopCmd;

  /**
  * Create a VelocityCommandAdapter with the given direction URL, speed URL,
  * direction commands, and stop command.
  *
  * @param directionCamSetting The URL for the camera API direction
  * @param speedCamSetting The URL for the camera API speed
  * @param positiveDirectionCmd The command for positive direction
  * @param negativeDirectionCmd The command for negative direction
  * @param stopCmd The command for stopping
  */
  public VelocityCommandAdapter(String directionCamSetting, String speedCamSetting,
      String positiveDirectionCmd, String negativeDirectionCmd, String stopCmd) {
    this.directionCamSetting = directionCamSetting;
    this.speedCamSetting = speedCamSetting;
    this.positiveDirectionCmd = positiveDirectionCmd;
    this.negativeDirectionCmd = negativeDirectionCmd;
    this.stopCmd = stopCmd;
  }

  /**
  * Create a VelocityCommandAdapter with the given direction URL, speed URL,
  * and direction commands.
  * Uses the default stop command "stop".
  *
  * @param directionCamSetting The URL for the Canon camera direction
  * @param speedCamSetting The URL for the Canon camera speed
  * @param positiveDirectionCmd The command for positive direction
  * @param negativeDirectionCmd The command for negative direction
  */
  public VelocityCommandAdapter(String directionCamSetting, String speedCamSetting,
      String positiveDirectionCmd, String negativeDirectionCmd) {
    this(directionCamSetting, speedCamSetting, positiveDirectionCmd, negativeDirectionCmd,
        DEFAULT_STOP_CMD);
  }

  @Override
  public String[] getCamSettings() {
    // Order matters: index 0 is direction and index 1 is speed, matching the array from
    // getApiValues.
    return new String[]{this.directionCamSetting, this.speedCamSetting};
  }

  /**
  * Get the API values corresponding to the UI values.
  * 
  * @param uiValue The Velocity Command UI value to be converted into Canon's browser
  *     direction and speed commands.
  * @return The Canon API value equivalent to the UI value. Returns an array of two values.
  *     The first is the direction (positive, negative or stop), the second is the speed.
  */
  @Override
  public Object[] getApiValues(Object uiValue) {
    // uiValue must be an Integer, or the cast throws ClassCastException. A null gets past the cast
    // but throws NullPointerException when unboxed in the comparison.
    Integer speed = ((Integer) uiValue);
    // Zero keeps the stop command and sends speed 0.
    String directionCmd = stopCmd;
    if (speed > 0) {
      directionCmd = positiveDirectionCmd;
    } else if (speed < 0) {
      directionCmd = negativeDirectionCmd;
    }
    // Speed is always sent without sign, so -5 gives {negative command, 5}. Math.abs leaves
    // Integer.MIN_VALUE negative.
    return new Object[]{directionCmd, Math.abs(speed)};
  }

  /**
  * Get the command type of the Canon camera command.
  * 
  * @return The command type of the Canon camera command.
  */
  @Override
  public CanonCommandType getCommandType() {
    // Always Control, since no constructor accepts another type.
    return CanonCommandType.Control;
  }
}
