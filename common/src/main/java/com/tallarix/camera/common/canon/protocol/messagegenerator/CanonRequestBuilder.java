package com.tallarix.camera.common.canon.protocol.messagegenerator;

/**
 * Request builder for Canon camera protocol.
 * Builds URLs for General Commands and Parameter Commands.
 * Uses a singleton pattern.
 *
 */
public class CanonRequestBuilder {

  /** Open session endpoint */
  public static final String OPEN_ENDPOINT = "open.cgi";

  /** Close session endpoint */
  public static final String CLOSE_ENDPOINT = "close.cgi";

  /** Request info about camera status */
  public static final String INFO_ENDPOINT = "info.cgi";

  /** Control camera setting */
  public static final String CONTROL_ENDPOINT = "control.cgi";

  /** Check/control camera menus */
  public static final String MENU_ENDPOINT = "menu.cgi";

  /** Get still image from camera */
  public static final String IMAGE_ENDPOINT = "image.cgi";

  /** Request/clear associated event types */
  public static final String META_ENDPOINT = "meta.cgi";

  /** Control standby mode */
  public static final String STANDBY_ENDPOINT = "standby.cgi";

  /** Recall presets */
  public static final String PRESET_ENDPOINT = "preset/set";

  /** Request to claim control of the camera */
  public static final String CLAIM_ENDPOINT = "claim.cgi";

  /** Request to yield control of the camera */
  public static final String YIELD_ENDPOINT = "yield.cgi";

  /* --- Info endpoint parameters--- */

  /** Prefix for item parameter in info request */
  public static final String INFO_PREFIX = "item=";

  /** Item parameter for stream type requests */
  public static final String STREAM_PARAM = "type=stream";

  /** Interval parameter for stream requests */
  public static final String INTERVAL_PREFIX = "interval=";

  /** Timeout parameter */
  public static final String TIMEOUT_PREFIX = "timeout=";

  /* --- Standby command parameters --- */

  /** Standby command prefix */
  public static final String STANDBY_PREFIX = "cmd=";

  /* --- Session parameters --- */

  /** Session priority prefix */
  public static final String SESSION_PRIORITY_PREFIX = "s.priority=";

  /** Session ID prefix */
  public static final String SESSION_ID_PREFIX = "s=";

  /** Session video prefix */
  public static final String SESSION_VIDEO_PREFIX = "v=";

  /** Session video value null */
  public static final String SESSION_VIDEO_VAL_NULL = "null";

  /**
   * Created lazily. getInstance is synchronized so concurrent first calls share one instance.
   */
  private static CanonRequestBuilder instance = null;

  /**
   * Gets instance of {@link CanonRequestBuilder}.
   * @return instance of {@link CanonRequestBuilder} object
   */
  public static synchronized CanonRequestBuilder getInstance() {
    if (instance == null) {
      instance = new CanonRequestBuilder();
    }
    return instance;
  }

  /**
   * Get the Info URL for the given items.
   * @param itemsToFetch from Canon camera
   * @return url
   */
  public String getInfoUrl(String[] itemsToFetch) {
    // Returns an empty string, not a bare endpoint, when there is nothing to fetch, and the other
    // builders test for that. Example: {"a","b"} gives "info.cgi?item=a,b".
    String result = "";
    if (itemsToFetch != null && itemsToFetch.length > 0) {
      String itemsStr = String.join(",", itemsToFetch);
      result = INFO_ENDPOINT + "?" + INFO_PREFIX + itemsStr;
    }
    return result;
  }

  /**
   * Get the Info URL for the given items with a timeout.
   * @param itemsToFetch from Canon camera
   * @param timeout request timeout
   * @return url
   */
  public String getInfoUrl(String[] itemsToFetch, int timeout) {
    String result = this.getInfoUrl(itemsToFetch);
    // The timeout is appended only to a non-empty URL, so an empty result still means no items.
    if (!result.isEmpty()) {
      result = this.getInfoUrl(itemsToFetch) + "&" + TIMEOUT_PREFIX + timeout;
    }
    return result;
  }

  /**
   * Get the Info stream URL for the given items with a given interval and timeout.
   * @param sessionID The session ID.
   * @param itemsToFetch from Canon camera
   * @param interval between responses
   * @param timeout request timeout
   * @return url
   */
  public String getStreamingInfoUrl(String sessionID, String[] itemsToFetch, int interval,
      int timeout) {
    String result = this.getInfoUrl(itemsToFetch);
    if (!result.isEmpty()) {
      // The session id is left out when null or empty. Parameters come in the order items,
      // session, stream type, interval, timeout. Example: session "x", items {"a"}, interval 5,
      // timeout 10 gives "info.cgi?item=a&s=x&type=stream&interval=5&timeout=10".
      if (sessionID != null && !sessionID.isEmpty()) {
        result += "&" + SESSION_ID_PREFIX + sessionID;
      }
      result += "&" + STREAM_PARAM + "&" + INTERVAL_PREFIX + interval + "&" + TIMEOUT_PREFIX
          + timeout;
    }
    return result;
  }

  /**
   * Get the Info stream URL for the given items with a given interval and timeout.
   * @param itemsToFetch from Canon camera
   * @param interval between responses
   * @param timeout request timeout
   * @return url
   */
  public String getStreamingInfoUrl(String[] itemsToFetch, int interval, int timeout) {
    return this.getStreamingInfoUrl(null, itemsToFetch, interval, timeout);
  }

  /**
   * Get the Info stream URL for the given items with a given interval.
   * @param interval between responses
   * @param itemsToFetch from Canon camera
   * @return url
   */
  public String getStreamingInfoUrl(int interval, String... itemsToFetch) {
    // Unlike the other overloads, this one adds no timeout and no stream type. No items give "".
    String result = this.getInfoUrl(itemsToFetch);
    return result.isEmpty() ? result : result + "&" + INTERVAL_PREFIX + interval;
  }

  /**
   * Builds control command URL.
   *
   * @param param The Canon camera API endpoint
   * @param value The webUI value of the endpoint
   * @return Control command URL string
   */
  public String getControlUrl(String param, Object value) {
    // Returns "" for a missing name or value. Name and value are concatenated as given, with no
    // encoding. Example: ("a", 3) gives "control.cgi?a=3".
    if (param == null || param.isEmpty() || value == null) {
      return "";
    }
    return CONTROL_ENDPOINT + "?" + param + "=" + value.toString();
  }

  /**
   * Builds control command URL with multiple parameters.
   *
   * @param params The parameter names of the provided Canon camera endpoint.
   * @param values The values associated with the parameters of the provided Canon camera endpoint.
   * @return Control command URL string.
   */
  public String getControlUrl(String[] params, Object[] values) {
    return buildArrayRequestUrl(CONTROL_ENDPOINT, params, values);
  }

  /**
   * Build menu command URL.
   *
   * @param params The parameter names of the provided Canon camera endpoint.
   * @param values The values associated with the parameters of the provided Canon camera endpoint.
   * @return Menu command URL string
   */
  public String getMenuUrl(String[] params, Object[] values) {
    // Only the first pair is used. Both arrays must be non-null and hold at least one element, or
    // the indexing throws.
    String param = params[0];
    Object value = values[0];

    if (param == null || param.isEmpty() || value == null) {
      return "";
    }
    return MENU_ENDPOINT + "?" + param + "=" + value.toString();
  }

  /**
   * Build open command URL.
   *
   * @param priority Priority.
   * @return Get session URL string
   */
  public static String getSessionUrl(int priority) {
    // Same string as getOpenUrl, but static. Priority 1 gives "open.cgi?s.priority=1&v=null".
    return OPEN_ENDPOINT + "?" + SESSION_PRIORITY_PREFIX + priority + "&" + SESSION_VIDEO_PREFIX
        + SESSION_VIDEO_VAL_NULL;
  }

  /**
   * Build standby command URL.
   *
   * @param value The camera API value for the command
   * @return Standby command URL string
   */
  public String getStandbyUrl(String value) {
    // No checks here. A null value becomes the text "null" through string concatenation.
    return STANDBY_ENDPOINT + "?" + STANDBY_PREFIX + value;
  }

  /**
   * Builds preset command URL.
   *
   * @param param The Canon camera API endpoint
   * @param value The API value of the endpoint
   * @return Preset command URL string
   */
  public String getPresetUrl(String param, Object value) {
    if (param == null || param.isEmpty() || value == null) {
      return "";
    }
    return PRESET_ENDPOINT + "?" + param + "=" + value.toString();
  }

  /**
   * Builds preset command URL with multiple parameters.
   *
   * @param params The parameter names of the provided Canon camera endpoint.
   * @param values The values associated with the parameters of the provided Canon camera endpoint.
   * @return Preset command URL string.
   */
  public String getPresetUrl(String[] params, Object[] values) {
    return buildArrayRequestUrl(PRESET_ENDPOINT, params, values);
  }

  /**
   * Build open command URL.
   *
   * @param priority Priority
   * @return Get session URL string
   */
  public String getOpenUrl(int priority) {
    return OPEN_ENDPOINT + "?" + SESSION_PRIORITY_PREFIX + priority + "&" + SESSION_VIDEO_PREFIX
        + SESSION_VIDEO_VAL_NULL;
  }

  /**
   * Builds the URL query string of parameters for the provided endpoint.
   *
   * @param endpoint The Canon camera endpoint to invoke, without the leading forward slash.
   * @param params The parameters to be passed into the provided Canon camera endpoint.
   * @param values The values associated with the parameters of the provided Canon camera endpoint.
   * @return URL query string of parameters and endpoint.
   */
  private String buildArrayRequestUrl(String endpoint, String[] params, Object[] values) {
    String query = buildQueryString(params, values);
    // An empty query gives "" rather than "endpoint?", which keeps the empty-string rule for
    // callers.
    if (!query.isEmpty()) {
      return endpoint + "?" + query;
    }
    return "";
  }

  /**
   * Builds the URL query string of parameters for the provided endpoint.
   *
   * @param params Parameter names of the provided Canon camera endpoint.
   * @param values Values associated with the parameters of the provided Canon camera endpoint.
   * @return URL query string of parameters.
   */
  private String buildQueryString(String[] params, Object[] values) {
    if (params == null || values == null) {
      return "";
    }

    // This is checked before the empty test, so a length mismatch throws even when one array is
    // empty.
    if (params.length != values.length) {
      throw new IllegalArgumentException("params and values must have the same length");
    }

    if (params.length == 0) {
      return "";
    }

    StringBuilder paramsStrBuilder = new StringBuilder();
    for (int i = 0; i < params.length; i++) {
      String param = params[i];
      Object value = values[i];
      // A dropped pair leaves no separator behind. Params {"a","b","c"} with values {1,null,3}
      // give "a=1&c=3".
      if (param == null || param.isEmpty() || value == null) {
        // Skip null or empty parameters or values
        continue;
      }
      // The separator goes only between written pairs. StringBuilder.isEmpty requires Java 15 or
      // later.
      if (!paramsStrBuilder.isEmpty()) {
        paramsStrBuilder.append("&");
      }
      paramsStrBuilder.append(param).append("=").append(value.toString());
    }

    return paramsStrBuilder.toString();
  }
}
