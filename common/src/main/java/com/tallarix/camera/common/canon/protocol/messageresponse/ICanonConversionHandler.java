package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.canon.protocol.ICanonConverter;

/**
 * Gives access to the converter a handler uses; the type parameters are those of ICanonConverter.
 */
public interface ICanonConversionHandler<T, R> {

  /**
   * Get the camera to ROSS converter used to convert camera responses to ROSS
   * params.
   *
   * @return the converter.
   */
  ICanonConverter<T, R> getConverter();
}
