package com.tallarix.camera.common.canon.protocol;

/**
 * Generic number converter class to do a single offset between UI and Canon Camera API values.
 *
 */
public class CanonOffsetConverter implements ICanonConverter<Integer, Number> {
  private final int offset;

  /**
   * Constructor for the {@link CanonOffsetConverter} class.
   * @param offset The offset added to the UI value to get the API value.
   */
  public CanonOffsetConverter(int offset) {
    this.offset = offset;
  }


  @Override
  public Integer getApiValue(Number uiValue) {
    // intValue drops any fraction before the offset is added. With offset 10, UI 2.7 gives API 12,
    // and getUiValue(12) returns 2.
    return uiValue.intValue() + this.offset;
  }

  @Override
  public Integer getUiValue(Integer apiValue) {
    return apiValue.intValue() - this.offset;
  }
}
