package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;

import java.util.Map;

/**
 * Each handler is tied to one param OID and consumes one node-to-data entry from a camera
 * response.
 */
public interface ICanonResponseHandler {

  /**
   * Get the parameter OID associated with this handler.
   *
   * @return the parameter OID
   */
  String getParamOid();

  /**
   * Process the response from a camera command and update the device.
   *
   * @param device the camera model to update.
   * @param nodeToStringDataEntry the data from the Canon camera.
   *
   * @return {@code true} if the response was processed successfully.
   */
  boolean processResponse(IParamUpdateHandler device, Map.Entry<String, String> nodeToStringDataEntry);
}
