package com.tallarix.camera.common.canon.device.drivers;

import com.tallarix.camera.common.communications.http.HttpCommandConnection;
import com.tallarix.camera.common.communications.http.IHttpCommandResponse;
import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.common.device.ISecureLoginStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the HTTP connection to a Canon camera head, including a thread to
 * maintain the stream connection from the camera unit when connected.
 * <p>
 * Call start() and stop() to start or stop the thread.
 * <p>
 * The thread will attempt to open the stream connection to the camera and if
 * successful, call back to the command processor to initialise the camera
 * state and continually process the responses from the camera unit.
 * <p>
 * If the connection fails, it will wait the configured reconnect delay before
 * trying to reconnect.
 * <p>
 * The thread will automatically halt after the configured number of connect
 * attempts and it will send a failure to the command processor so it can
 * declare a failure of the camera connection.
 */
public class CanonHttpCommandConnection extends HttpCommandConnection implements Runnable {

	/** Address suffix of the camera's HTTP interface. */
	private static final String HTTP_ADDRESS_SUFFIX = "/-wvhttp-01-/";

	/** Header holding the camera's internal status. */
	private static final String HEADER_LIVE_SCOPE = "livescope-status";

	/** Path that will allow the stream to be connected. */
	private static final String STREAM_PARAM = "type=stream";

	/** Default milliseconds to wait between unsuccessful connect attempts. */
	private static final int DEFAULT_RECONNECT_DELAY_MILLIS = 2000;

	/** Default number of connection attempts before a failure is declared. */
	private static final int DEFAULT_CONNECTION_ATTEMPTS = 10;

	/**
	 * Receives connected, disconnected and connectFailed callbacks, and each batch of lines read
	 * from the stream.
	 */
	private ICanonCommandProcessor processor;

	/** Thread running the stream. */
	private Thread streamThread = null;

	/** Set true to close the stream thread. */
	private volatile boolean isStopped;

	/** Set true once the connection has been destroyed. */
	private volatile boolean isClosed;

	/** Set true to restart the stream thread. */
	private volatile boolean doRestart = false;

	/** connection for the stream request. */
	private HttpURLConnection streamConnection = null;

	/** Stream from camera unit. */
	private BufferedReader inStream;

	/**
	 * Number of times to attempt to connect the http stream before declaring
	 * failure (0 means no limit).
	 */
	private int allowedConnectAttempts;

	/**
	 * Milliseconds to wait between unsuccessful connect attempts.
	 */
	private volatile int reconnectDelayMillis = DEFAULT_RECONNECT_DELAY_MILLIS;

	/**
	 * Path to send to the camera to open a command stream.
	 */
	private String streamRequestPath;

	/**
	 * Create a CanonHttpCommandConnection instance for the given processor,
	 * address and username/password combination.
	 *
	 * @param processor       Processor to send messages/responses to.
	 * @param cameraAddress   IP address of the camera head.
	 * @param port            Port the camera is at.
	 * @param passwordManager PasswordManager to supply credentials.
	 */
	public CanonHttpCommandConnection(ICanonCommandProcessor processor, String cameraAddress, String port,
			ISecureLoginStore passwordManager, String realm, ICameraLogger log) {
		super(cameraAddress, port, passwordManager, realm, log);
		// Super init's log!

		this.processor = processor;
		// Zero means no limit (see getCanAttemptReconnect). The count covers the whole life of one
		// stream thread.
		this.allowedConnectAttempts = DEFAULT_CONNECTION_ATTEMPTS;
	}

	/**
	 * @return the path to send to the camera to request a stream be opened.
	 */
	public String getStreamRequestPath() {
		return streamRequestPath;
	}

	/**
	 * Set the path to send to the camera to request a stream be opened.
	 *
	 * @param streamRequestPath - Path on the camera head to request a stream
	 *                          from.
	 */
	public void setStreamRequestPath(String streamRequestPath) {
		this.streamRequestPath = streamRequestPath;
	}

	@Override
	public String getAddressSuffix() {
		return HTTP_ADDRESS_SUFFIX;
	}

	/**
	 *
	 * @return - True if the connection has been destroyed.
	 */
	public boolean isClosed() {
		return isClosed;
	}

	/**
	 *
	 * @return - True if the stream thread is running and not stopped.
	 */
	public boolean isStarted() {
		// stop() clears streamThread before it sets isStopped, so either change alone makes this
		// report false.
		return ((streamThread != null) && streamThread.isAlive() && !isStopped);
	}

	/**
	 *
	 * @return - the number of connect attempts allowed before indicating
	 *         failure.
	 */
	public int getAllowedConnectionAttempts() {
		return allowedConnectAttempts;
	}

	/**
	 * Set the number of connection attempts before a connection failure is
	 * declared.
	 *
	 * @param allowedAttempts - Number of connection attempts before a failure is
	 *                        declared.
	 */
	public void setAllowedConnectAttempts(int allowedAttempts) {
		this.allowedConnectAttempts = allowedAttempts;
	}

	@Override
	protected boolean hasInputStream() {
		return (inStream != null);
	}

	@Override
	protected CanonHttpResponseFactory getResponseFactory() {
		return CanonHttpResponseFactory.getResponseFactory();
	}

	/**
	 * Start the stream connection with the connection support thread.
	 */
	public void start() {
		if (isClosed) {
			return;
		}

		// Only one live stream thread is allowed. While it runs, start() does nothing, so use
		// restart() to force a fresh connection.
		if ((streamThread != null) && streamThread.isAlive()) {
			return;
		}

		// Both flags must be cleared before the thread starts, because run() exits at once if
		// either is still set from a previous stop or restart.
		isStopped = false;
		doRestart = false;

		// The run loop keeps going only while streamThread is the current thread, so replacing or
		// clearing this field makes any older thread exit at its next check.
		streamThread = new Thread(this);
		streamThread.setName("HTTP Stream Processor Thread " + getSocketAddress());
		streamThread.setDaemon(true);
		streamThread.start();
	}

	/**
	 * Restart the stream connection
	 */
	public void restart() {

		if (isClosed) {
			return;
		}

		if ((streamThread != null) && streamThread.isAlive()) {
			getLog().info("HTTP: Restarting thread for HTTP stream " + getSocketAddress() + ".");
			// Set doRestart before disconnecting. The IOException this raises in processCommands
			// is then treated as a restart rather than a lost connection, and run() replaces the
			// thread.
			doRestart = true;
			if (streamConnection != null) {
				streamConnection.disconnect();
				inStream = null;
			}
		} else {
			start();
		}
	}

	/**
	 * Stop the stream connection support thread.
	 */
	public void stop() {
		getLog().info("HTTP: Stopping stream from " + getSocketAddress());
		HttpURLConnection connection = streamConnection;
		BufferedReader is = inStream;
		// Clearing streamThread first makes run() and processCommands stop at their next check.
		// The local copies keep working if another thread clears the fields at the same time.
		streamThread = null;
		isStopped = true;
		if (connection != null) {
			connection.disconnect();
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Ignore
				}
				inStream = null;
			}
			streamConnection = null;

			// The processor is only notified when a stream connection existed, so stopping an idle
			// connection sends no disconnected event.
			processor.disconnected();
		}

	}

	/**
	 *
	 * @return True if the stream connection is started.
	 */
	public boolean isConnected() {

		return ((isStarted()) && (streamConnection != null) && (inStream != null));
	}

	/**
	 * Closes the connection to the camera by setting the appropriate state and
	 * stopping the stream thread.
	 */
	public void destroyConnection() {

		if (isClosed) {
			return;
		}

		// Once set, start() and restart() refuse to run, so a destroyed connection cannot be
		// reopened.
		isClosed = true;
		stop();
	}

	/**
	 * Close the connection to the camera.
	 */
	private void closeConnection() {

		// Unlike stop(), this leaves the thread running so that run() can try to reconnect.
		HttpURLConnection connection = streamConnection;
		BufferedReader is = inStream;
		if (connection != null) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Ignore.
				}
				inStream = null;
			}
			getLog().info("Closing connection to " + getSocketAddress());

			connection.disconnect();

			processor.disconnected();

			streamConnection = null;

		}

	}

	/**
	 * Open the stream connection to the configured camera.
	 * <p>
	 * NB: It doesn't parse any response as that is the responsibility of the
	 * command processor in the message processing loop as it's an ASCII stream
	 * returned after opening the connection.
	 *
	 * @return - Response from the connection attempt, or a success response if
	 *         the connection is already established.
	 */
	public CanonHttpCommandResponse openConnection() {

		// Both are required. If getInputStream failed, streamConnection can be set while inStream
		// is still null, and that is not treated as connected.
		if ((streamConnection != null) && (inStream != null)) {
			// Already connected
			return getResponseFactory().getSuccessResponse(HttpURLConnection.HTTP_OK, "HTTP connection already established.", null);
		}

		// Passing isStream as true makes send() append "&type=stream", so the stream path must
		// already carry a query string.
		return (CanonHttpCommandResponse) sendAuthorised(getStreamRequestPath(), true);

	}

	/**
	 * Configure the http connection parameters.
	 *
	 * @param streamRequestPath    - Path format of the stream requests sent to
	 *                             the camera.
	 * @param timeoutMillis        - Timeout for a connection request.
	 * @param reconnectDelayMillis - Delay between reconnect attempts (0 means
	 *                             no wait).
	 */
	public void configure(String streamRequestPath, int timeoutMillis, int reconnectDelayMillis) {

		getLog().debug("HTTP: Configuring connection to " + getSocketAddress() + " streamRequestPath= "
				+ streamRequestPath + " timeoutMillis=" + timeoutMillis + " reconnectDelay= " + reconnectDelayMillis);

		setStreamRequestPath(streamRequestPath);
		setTimeoutMillis(timeoutMillis);
		// The new delay takes effect at the next failed attempt, because run() reads it fresh each
		// time.
		this.reconnectDelayMillis = reconnectDelayMillis;
	}

	/**
	 * Disconnect the http connection.
	 */
	public void disconnect() {

		if (streamConnection != null) {

			streamConnection.disconnect();
		}
	}

	/**
	 * Sends a message to the camera unit, adding the stream parameter to the
	 * path when a stream is requested.
	 *
	 * @param urlString the string to send
	 * @param nonce     the authentication nonce
	 * @param authHash  the authentication hash
	 * @param isStream  True if a stream is being requested
	 *
	 * @return the http response from the camera
	 */
	@Override
	public CanonHttpCommandResponse send(String urlString, String nonce, String authHash, boolean isStream) {

		if (isStream) {
			// For example, "path?a=1" becomes "path?a=1&type=stream".
			urlString = urlString + "&" + STREAM_PARAM;
		}

		return (CanonHttpCommandResponse) super.send(urlString, nonce, authHash, isStream);
	}

	@Override
	protected String[] readInternalCameraStatus(HttpURLConnection httpConnection) {

		// If the header is missing, an empty array is returned, and parseInternalCameraError
		// treats that as no error.
		String cameraStatusString = httpConnection.getHeaderField(HEADER_LIVE_SCOPE);
		String[] camStatusParts = new String[0];

		if (cameraStatusString != null) {
			// Status available, split into error code and message.
			camStatusParts = cameraStatusString.split(" ", 2);
		}

		return camStatusParts;
	}

	@Override
	protected boolean parseInternalCameraError(IHttpCommandResponse response, String[] internalStatus) {

		// Only a code followed by a message counts as an error. The first token must be numeric or
		// parseInt throws. Returning false signals that an error was found.
		if (internalStatus.length > 1) {
			// Has an error code.
			response.setCameraError(Integer.parseInt(internalStatus[0]), internalStatus[1]);
			return false;
		}

		return true;
	}

	@Override
	protected void setStreamConnection(HttpURLConnection httpConnection) throws IOException {
		this.streamConnection = httpConnection;
		// Setting the reader is what makes hasInputStream() true. If getInputStream throws,
		// streamConnection stays set but inStream does not.
		inStream = new BufferedReader( new InputStreamReader(httpConnection .getInputStream()));
	}

	/**
	 * Checks the connnection attempts so far against the allowed connection
	 * attempts.
	 *
	 * @param connectionAttempts - cumulative number of stream connection
	 *                           attempts.
	 *
	 * @return True if will attempt to reconnect the TCP stream.
	 */
	private boolean getCanAttemptReconnect(int connectionAttempts) {

		if (isStopped) {
			// connection shutdown . . .
			return false;
		}

		if (allowedConnectAttempts == 0) {
			// No limit on number of connection attempts.
			return true;
		}

		// The compare is unsigned, so a negative limit acts as a very large one, e.g. -1 allows
		// 4294967295 attempts.
		if (Integer.compareUnsigned(connectionAttempts, allowedConnectAttempts) < 0) {
			// Havent reached the max allowed attempts yet.
			return true;
		}

		return false;
	}

	@Override
	public void run() {
		// Counts the attempts since the last successful connect, so each lost stream gets the
		// whole limit again.
		int connectionAttempts = 0;
		boolean connectFail = false;
		CanonHttpCommandResponse resp = null;


		while ((streamThread == Thread.currentThread()) && !isStopped && !doRestart
				&& getCanAttemptReconnect(connectionAttempts)) {

			connectionAttempts++;
			resp = openConnection();

			// Three conditions must all hold: the transport succeeded, the HTTP status is 200, and
			// the livescope-status header carries no error.
			if (resp.isSuccess() && resp.isResponseOk() && !resp.isCameraError()) {
				// Opened stream and it returned 200 OK.
				getLog().info("HTTP: Thread " + Thread.currentThread().threadId() + " " + getSocketAddress()
								+ " - successfully connected. ");
				connectFail = false;
				connectionAttempts = 0;
				processor.connected();
				try {
					processCommands();
				} catch (IOException e) {
					// Connection lost.
					if (!doRestart && (streamThread != null)) {
						closeConnection();
						getLog().exception(e, " connection to " + getSocketAddress() + " was lost");
						getLog().info(
								"HTTP: Thread " + Thread.currentThread().threadId() + " " + getSocketAddress()
										+ " - CONNECTION LOST.");
						connectFail = true;
					}
				}

			} else {
				// Couldn't open the stream connection.
				connectFail = true;
				closeConnection();
				getLog().error(
						" connecting to " + getSocketAddress() + ": " + resp.getResponseCode() + " - "
								+ resp.getResponseMessage());

				getLog().info("HTTP: Thread " + Thread.currentThread().threadId() + " " + getSocketAddress()
								+ " - CONNECT FAIL.");
				// Wait a delay before trying again.
				final int delay = reconnectDelayMillis;
				if ((delay > 0) && (streamThread == Thread.currentThread()) && !isStopped) {

					getLog().info("HTTP: Thread " + Thread.currentThread().threadId() + " " + getSocketAddress()
									+ " - WAIT " + delay + " before reconnecting.");

					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						// The interrupt flag is restored, but the loop does not check it, so
						// reconnect attempts continue.
						Thread.currentThread().interrupt();
					}
				}
			}

			if (connectFail && !doRestart && !isStopped) {

				// The check runs after the increment, so the last allowed failure reports canRetry
				// false, e.g. the 10th failure with a limit of 10.
				processor.connectFailed(resp, getCanAttemptReconnect(connectionAttempts));
			}
		}

		// stop() clears streamThread, so start() creates a new thread even though this one is
		// still alive. This thread then exits.
		if (doRestart && (streamThread == Thread.currentThread()) && !isStopped) {
			// Loop exited because restart set.
			doRestart = false;
			if ((streamThread == Thread.currentThread()) && !isStopped) {
				getLog().info("HTTP: Thread " + Thread.currentThread().threadId() + " " + getSocketAddress()
								+ " - RESTARTING NEW THREAD.");
				stop();
				start();
			}
		}

		getLog().info(
				"HTTP: Thread " + Thread.currentThread().threadId() + " "
						+ getSocketAddress() + " - THREAD EXITING.");
	}

	/**
	 * Loops reading lines from the stream passing whole responses to the
	 * processor for parsing. Exits when the stream is closed by the camera
	 * unit.
	 *
	 * @throws IOException If the stream is closed.
	 */
	private void processCommands() throws IOException {

		List<String> respStrings = new ArrayList<>();
		// restart() and stop() clear the field from other threads; the closed reader then throws.
		final BufferedReader in = inStream;
		String line;
		boolean canRead = true;
		// Ownership is checked before each line, so a stop() from elsewhere ends the loop after
		// the current readLine returns.
		while ((streamThread == Thread.currentThread()) && canRead) {
			line = in.readLine();
			if (line != null) {
				line = line.trim();
				respStrings.add(line);

				// A batch ends whenever the reader has no buffered data. That depends on timing,
				// not on any delimiter in the protocol.
				if (!in.ready()) {

					// If stream buffer isn't ready then we are
					// at the end of the response.
					if (!processor.readAndProcessCommand(respStrings.toArray(new String[0]))) {

						getLog().info("Stream thread close requested");
						stop();
						canRead = false;
					}

					// A new list is started for each batch, so lines never carry over into the
					// next batch.
					respStrings = new ArrayList<>();
				}
			} else {

				getLog().info("Stream from camera ended");
				// A stream closed by the camera stops the thread rather than raising a connection
				// loss, so no reconnect is attempted.
				stop();
				canRead = false;
			}
		}
	}

}
