package com.tallarix.camera.common.canon.protocol;

/**
 * Enumeration of the types of Canon camera server commands.
 *
 */
public enum CanonCommandType {

  /** Information request/response */
  Info(false),

  /** Camera control */
  Control(true),

  /** Access Canon camera menu */
  Menu(true),

  /** Request/clear associated event types */
  Meta(true),

  /** Standby mode control */
  Standby(true),

  /** Preset control */
  Preset(true),

  /** Open session request */
  Open(true),

  /** Close session request */
  Close(true);

  /* The isCmd flag is true for command messages,
   * and false for regular responses or information.*/
  private final boolean isCmd;

  /**
   * {@link CanonCommandType} constructor.
   * @param isCmd {@code true} if command type is command
   */
  CanonCommandType(boolean isCmd) {
    // Only Info passes false here, and every other constant is a command type. A new response-only
    // type must pass false explicitly.
    this.isCmd = isCmd;
  }

  /**
   * Get whether message is command message.
   * @return {@code true} if message is command message
   */
  public boolean getIsCmd() {
    return this.isCmd;
  }

}
