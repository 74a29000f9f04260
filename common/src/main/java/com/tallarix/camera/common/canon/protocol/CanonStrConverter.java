package com.tallarix.camera.common.canon.protocol;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Generic String converter class to do mapping between UI and Canon Camera API values.
 *
 */
public class CanonStrConverter implements ICanonConverter<String, String> {
  private final Map<String, String> valueMap;

  /**
   * {@link CanonStrConverter} constructor using the default Canon values.
   *
   * @param apiValues API values
   */
  public CanonStrConverter(String[] apiValues) {
    this.valueMap = new HashMap<>();

    for (int i = 0; i < apiValues.length; i++) {
      // Each API value maps to itself, so a duplicate just rewrites the same entry.
      this.valueMap.put(apiValues[i], apiValues[i]);
    }
  }

  /**
   * {@link CanonStrConverter} constructor where UI Values are passed in.
   *
   * @param apiValues The API values.
   * @param uiValuesSet The UI values.
   */
  public CanonStrConverter(String[] apiValues, Set<String> uiValuesSet) {
    this.valueMap = new HashMap<>();
    String[] uiValues = uiValuesSet.toArray(new String[0]);

    for (int i = 0; i < apiValues.length; i++) {
      // Pairs are made by position in the set's iteration order. uiValuesSet needs at least as
      // many elements as apiValues, or the index throws.
      this.valueMap.put(apiValues[i], uiValues[i]);
    }
  }


  /**
   * Constructor for a single mapping from UI to API values (or vice-versa).
   *
   * @param apiValue The API expected value.
   * @param uiValue The UI expected value.
   */
  public CanonStrConverter(String apiValue, String uiValue) {
    this.valueMap = new HashMap<>();
    this.valueMap.put(apiValue, uiValue);
  }

  @Override
  public String getApiValue(String uiValue) {
    String result = null;
    // The reverse lookup scans every entry. If several API values share one UI value, HashMap
    // order decides which key is returned. Returns null when nothing matches.
    for (Map.Entry<String, String> entry : this.valueMap.entrySet()) {
      if (entry.getValue() == null ? uiValue == null : entry.getValue().equals(uiValue)) {
        result = entry.getKey();
        break;
      }
    }
    return result;
  }

  @Override
  public String getUiValue(String apiValue) {
    return this.valueMap.get(apiValue);
  }

}
