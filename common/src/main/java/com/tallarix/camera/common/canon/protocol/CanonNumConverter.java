package com.tallarix.camera.common.canon.protocol;

/**
 * Generic number converter class to do single multiplication between UI and Canon Camera API types.
 *
 */
public class CanonNumConverter implements ICanonConverter<Integer, Number> {
  private final float operand;

  /**
   * {@link CanonNumConverter} constructor.
   * @param operand The number to multiply the number by.
   */
  public CanonNumConverter(float operand) {
    this.operand = operand;
  }

  @Override
  public Integer getApiValue(Number uiValue) {
    // The cast truncates toward zero. With operand 10, a UI value of 1.25 gives 12, and
    // getUiValue(12) then returns 1.2, not 1.25.
    return (int) (uiValue.floatValue() * this.operand);
  }

  @Override
  public Number getUiValue(Integer apiValue) {
    return apiValue.intValue() / this.operand;
  }
}
