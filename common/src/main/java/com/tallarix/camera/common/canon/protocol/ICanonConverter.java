package com.tallarix.camera.common.canon.protocol;

/**
 * Interface used for converting UI values and API values together.
 * @param <T> The type of the API value.
 * @param <R> The type of the UI value.
 *
 */
public interface ICanonConverter<T, R> {
  /**
   * Returns the API value.
   * @param uiValue The UI_Value provided by the UI.
   * @return The API_Value (Expected by the camera API).
   */
  T getApiValue(R uiValue);

  /**
   * Converts the API value into the representable UI value.
   * @param apiValue The API_Value provided by the camera API.
   * @return The UI_Value (expected by the UI).
   */
  R getUiValue(T apiValue);
}
