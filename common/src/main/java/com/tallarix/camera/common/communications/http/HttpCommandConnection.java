package com.tallarix.camera.common.communications.http;

import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.common.device.ISecureLoginStore;

import jakarta.xml.bind.DatatypeConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.security.storage.StorageException;

/**
 * Sends GET commands to a camera with optional HTTP Digest authentication (MD5, qop=auth).
 * Subclasses may keep stream connections open and read internal camera status.
 */
public class HttpCommandConnection {


    private static final String HTTP_PREFIX = "http://";
    private static final String HTTP_ADDRESS_SUFFIX_DEFAULT = "/";
    private static final String HTTP_REQUEST_METHOD = "GET";
    /**
     * The nonce count never changes and cnonce stays empty, so every authorised request presents
     * the same nc and cnonce.
     */
    private static final String DEFAULT_NONCE_COUNT = "00000001";
    private static final String HEADER_AUTH_RESP = "www-authenticate";
    private static final String HEADER_AUTH_REQ = "Authorization";
    private static final int DEFAULT_TIMEOUT_MILLIS = 1000;

    /**
     * Positions in the respData of a 401 response, as built by updateAuthentication.
     */
    private static final int NONCE_INDEX = 0;
    private static final int HASH_INDEX = 1;

    private ISecureLoginStore store;
    private String realm;
    private String cnonce = "";
    private String address;
    private String port;
    private String socketAddress;
    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    private final ICameraLogger log;
    private IHttpResponseFactory responseFactory;

    public HttpCommandConnection(
        final String address,
        final String port,
        ISecureLoginStore store,
        String realm,
        final ICameraLogger log)
    {
      this.log = log;
      this.address = address;
      this.port = port;
      this.store = store;
      this.realm = realm;
      // Host alone, or "host:port" when a port is given, e.g. "cam" and "80" give "cam:80".
      socketAddress = address;
      if (port != null && !port.equals("")) {
        socketAddress += ":" + port;
      }
      // Called from the constructor, so an override runs before any subclass fields are set.
      this.responseFactory = createResponseFactory();
    }

    /**
     * Create the response factory to use with this connection.
     *
     * @return the response factory for this connection (cannot be {@code null}).
     */
    protected IHttpResponseFactory createResponseFactory() {
      return HttpResponseFactory.getResponseFactory();
    }

    /**
     * Get the response factory for this connection.
     * @return the factory, will not be {@code null}.
     */
    protected IHttpResponseFactory getResponseFactory() {
      return responseFactory;
    }



    /**
     * Applies to connect, and to read for non-stream requests, from the next send on. Zero means
     * no timeout for HttpURLConnection.
     */
    public void setTimeoutMillis(int timeoutMillis) {
      this.timeoutMillis = timeoutMillis;
	}

    public String getAddress() {
        return address;
    }

    public String getPort() {
      return port;
    }

    public String getSocketAddress() {
      return socketAddress;
    }

    public String getAddressSuffix() {
        return HTTP_ADDRESS_SUFFIX_DEFAULT;
    }

    public String getBaseUrl() {
        return HTTP_PREFIX + socketAddress + getAddressSuffix();
    }

    public String getQueryPath(String endpoint) {
      return getAddressSuffix() + endpoint;
    }

    protected ICameraLogger getLog() {
      return log;
    }

    private URL formatUrl(String urlString) throws MalformedURLException, URISyntaxException {
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append(urlString);

        // URI parsing rejects characters such as spaces; these come back as FAILURE_BAD_URL.
        URI uri = new URI(sb.toString());
        return uri.toURL();
    }

    public IHttpCommandResponse send(String urlString, String nonce, String authHash) {
    	return send(urlString, nonce, authHash, false);
    }

    protected IHttpCommandResponse send(String urlString, String nonce, String authHash, boolean isStream) {
      // A null address fails before any network attempt; the port is not checked.
      if (getAddress() == null) {
        return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_NO_HOST, "No address configured.");
      }
      HttpURLConnection httpConnection = null;
      try {
        URL url = formatUrl(urlString);
        httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setRequestMethod(HTTP_REQUEST_METHOD);
        httpConnection.setConnectTimeout(timeoutMillis);
        // A read timeout of 0 lets a stream stay open for reading without timing out.
        httpConnection.setReadTimeout(isStream ? 0 : timeoutMillis);
        // No Authorization header is sent without a nonce, as on the first attempt in
        // sendAuthorised.
        if (nonce != null) {
          String authString = getAuthStr(urlString, nonce, authHash);
          httpConnection.setRequestProperty(HEADER_AUTH_REQ, authString);
        }
        long start = System.currentTimeMillis();
        try {
          httpConnection.connect();
        } catch (SocketTimeoutException ex) {
          return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_TIMEOUT, "Timeout " + ex.getMessage() + " when trying to send url " + url.toString());
        }
        long sendMillis = System.currentTimeMillis() - start;
        // A slow connect is only logged; the response is still processed.
        if (sendMillis > timeoutMillis) {
          log.warn("Detected timeout after " + sendMillis + "ms when sending url " + url.toString());
        }
        return handleResponse(urlString, isStream, httpConnection);
      } catch (URISyntaxException | MalformedURLException e) {
        return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_BAD_URL, "MalformedUrlException " + e.getMessage()
            + " when trying to format url for command " + urlString);

      } catch (IOException e) {
        return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_IO, "IOException " + e.getMessage()
            + " when trying to send command " + urlString + " to " + socketAddress);
      } finally {
        // The connection stays open only for stream requests on subclasses whose hasInputStream is
        // true; handleResponse applies the same rule.
        if (httpConnection != null && (!isStream || !hasInputStream())) {
          httpConnection.disconnect();

        }
      }
    }

    /**
     * Does the request have an input stream which may be used to pull content?
     *
     * @return {@code true} if an input stream is available, {@code false} will
     * cause the connection to be dropped after the initial command.
     */
    protected boolean hasInputStream() {
      // Returning false closes every connection after its request.
      return false;
    }

    /**
     * Handle and process the response.
     *
     * @return the response data.
     */
    protected IHttpCommandResponse handleResponse(String urlString, boolean isStream, HttpURLConnection httpConnection) {
      try {
        // Every status except a thrown read error returns a success response. isSuccess means a
        // reply arrived, so callers must check the response code.
        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          // First thing is to look for any internal camera status indication and push this to the
          // status layer. This will avoid the need to wait for the command processing to examine
          // the response stream  before the status is updated.
          final String[] internalStatus = readInternalCameraStatus(httpConnection);

          // Internal status is read before the body so the status layer is updated first.
          final IHttpCommandResponse response;
          if (isStream) {
            // Treat the content of stream responses as success.
            response = getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), new String[0]);
            // The connection is kept for later stream reads only when the internal status is good.
            if (parseInternalCameraError(response, internalStatus)) {
              // No error in the parsed internal status, so assume the stream is good
              // and set it up for future reads.
              setStreamConnection(httpConnection);
            }
            return response;
          }
          else
          {
            // Normal response, read the content data.
            String[] respStrings = readResponseFromWire(httpConnection.getInputStream());
            if (respStrings == null) {
              return getResponseFactory().getSuccessResponse(HttpCommandResponse.FAILURE_NO_RESPONSE, "Failed to read response from HTTP request.", null);
            }
            response = getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(), httpConnection.getResponseMessage(), respStrings);
            parseInternalCameraError(response, internalStatus);
            return response;
          }
        } else if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
          // respData becomes {nonce, hash}, which sendAuthorised uses to retry.
          String[] authStrings = updateAuthentication(httpConnection, urlString);
          return getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(), "HTTP authentication failed: '" + httpConnection.getResponseMessage(), authStrings);
        }
        else {
          return getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(),
                  "HTTP request failed with message: '" + httpConnection.getResponseMessage(), null);
        }
      } catch (IOException e) {
        return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_READ_RESPONSE, "Exception " + e.getMessage() + " when trying to read response from HTTP request.");
      } finally {
        if (!isStream || !hasInputStream()) {
          httpConnection.disconnect();
        }
      }
    }

    /**
     * Set up the connection to be used as a stream in future calls.
     *
     * @param httpConnection the current connection.
     */
    protected void setStreamConnection(HttpURLConnection httpConnection) throws IOException {
      // can be overridden by implementations that have an input stream
    }

    /**
     * Read (with a short timeout) data from the camera which may indicate an internal
     * camera status (error).
     *
     * @param httpConnection the connection to get input from
     * @return the status data.
     */
    protected String[] readInternalCameraStatus(HttpURLConnection httpConnection) {
      // No internal status by default.
      return new String[0];
    }

    /**
     * Process the internal camera status data and update the command response
     * to indicate if any camera error has occurred.
     *
     * @param response the response to update.
     * @param internalStatusData the status data.
     * @return true if the current status is good and the stream is still active (stream responses only).
     */
    protected boolean parseInternalCameraError(IHttpCommandResponse response,
        String[] internalStatusData) {
      // By default the status counts as good and nothing is marked on the response.
      return true;
    }

    /**
     * Retries once: the first send has no credentials, and a 401 triggers a second send with the
     * challenge nonce and computed hash. A second 401 is returned as it is.
     */
    protected IHttpCommandResponse sendAuthorised(String urlString, boolean isStream) {
        String nonce = null;
        String authHash = "";
        IHttpCommandResponse resp = send(urlString, nonce, authHash, isStream);
        if (resp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
        	nonce = resp.getRespData()[NONCE_INDEX];
            authHash = resp.getRespData()[HASH_INDEX];
            return send(urlString, nonce, authHash, isStream);
        } else {
        	return resp;
        }
    }

    public IHttpCommandResponse sendAuthorised(String urlString) {
      return sendAuthorised(urlString, false);
    }

    /**
     * Lines are trimmed. An empty body or a null stream gives an empty array. The reader uses the
     * platform default charset.
     */
    private String[] readResponseFromWire(InputStream inputStream) throws IOException {
      List<String> respStrings = new ArrayList<String>();
      if (inputStream != null)
         { try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
        boolean canRead = true;
        while (canRead) {
          String line = in.readLine();
          if (line != null) {
            line = line.trim();
            respStrings.add(line);
          } else {
            canRead = false;
          }
        }
      }
         }
      return respStrings.toArray(new String[0]);
    }


    private String[] updateAuthentication(HttpURLConnection connection, String urlString) {
        String authHeader = connection.getHeaderField(HEADER_AUTH_RESP);
        // Splits the challenge on commas, equals signs with optional spaces, semicolons, spaces
        // and quotes. For example nonce="abc" yields the tokens "nonce" and "abc", and the token
        // after "nonce" is taken.
        List<String> authStrList = Arrays.asList(authHeader.split(", |,| = \"|= \"| =\"|=\"| = |= |=|;| |\""));
        String newNonce = authStrList.get(authStrList.indexOf("nonce") + 1);
        final String authHash = generateResponseHash(newNonce, getQueryPath(urlString));

        return new String[]{newNonce, authHash};
    }

    /**
     * HA1 = MD5(user:realm:pass), HA2 = MD5("GET:" + path), response =
     * MD5(HA1:nonce:nc:cnonce:auth:HA2), all in lowercase hex. digest() resets the MessageDigest
     * between steps. Returns null if MD5 is unavailable.
     */
    private String generateResponseHash(String nonce, String path){
        String hash = null;

        try {
            MessageDigest hashGen = MessageDigest.getInstance("MD5");

            hashGen.update((getUser() + ":" + realm + ":" + getPass()).getBytes(StandardCharsets.UTF_8));
            String partA = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();

            hashGen.update(("GET:" + path).getBytes(StandardCharsets.UTF_8));
            String partB = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();

            String responseStr = partA + ":" + nonce + ":" + DEFAULT_NONCE_COUNT + ":" + cnonce + ":auth:" + partB;
            hashGen.update(responseStr.getBytes(StandardCharsets.UTF_8));

            hash = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            log.exception(e, "The MD5 hash algorthim was not found");
        }
        return hash;
    }

    /**
     * The uri is the query path, the same path hashed in generateResponseHash.
     */
    private String getAuthStr(String path, String nonce, String authHash) {
        String authStr = "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", algorithm=\"MD5\", response=\"%s\", qop=auth, nc=%s, cnonce=\"%s\"";
        return String.format(authStr, getUser(), realm, nonce, getQueryPath(path), authHash, DEFAULT_NONCE_COUNT, cnonce);
    }

    /**
     * Storage errors are logged and give null, which then appears as "null" in the hash input and
     * the header.
     */
    private String getUser() {
        String user = null;
        try {
            user = store.getUsername();
        } catch (StorageException e) {
            log.error("Failed to get the camera username from storage: " + e.getMessage());
        } catch (IllegalStateException e) {
            log.error("Failed to get the camera username from storage as the node no longer exists.");
        }
        return user;
    }

    private String getPass() {
        String pass = null;
        try {
            pass = store.getPassword();
        } catch (StorageException e) {
            log.error("Failed to get the camera password from storage: " + e.getMessage());
        } catch (IllegalStateException e) {
            log.error("Failed to get the camera password from storage as the node no longer exists.");
        }
        return pass;
    }

}
