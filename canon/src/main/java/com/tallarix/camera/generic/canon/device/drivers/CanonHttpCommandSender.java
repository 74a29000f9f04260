package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.common.canon.device.drivers.CanonHttpCommandConnection;
import com.tallarix.camera.common.canon.device.drivers.CanonHttpCommandResponse;
import com.tallarix.camera.common.canon.device.drivers.CanonSentCommand;
import com.tallarix.camera.common.canon.device.drivers.ICanonCommandProcessor;
import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.common.device.ISecureLoginStore;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;
import com.tallarix.camera.generic.canon.device.model.CanonHttpCameraModel;
import com.tallarix.camera.generic.canon.protocol.CanonCommandGenerator;
import com.tallarix.camera.generic.canon.protocol.CanonInquiryGenerator;
import com.tallarix.camera.generic.canon.protocol.CanonResponseProcessor;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.Param;

import java.io.IOException;
import java.util.Objects;

/**
 * Sends commands to a Canon ISE compatible camera over HTTP.
 */
public class CanonHttpCommandSender extends GenericCommandSender implements ICanonCommandProcessor  {

	/** Realm to use when authenticating with Canon HTTP interface */
	private static final String HTTP_REALM = "Operator";
	
	/** Number of reconnect attempts to allow */
	private static final int ALLOWED_RECONNECT_ATTEMPTS = 0;
	
	/** Delay after disconnection to wait before attempting to reconnect */
	private static final int RECONNECT_DELAY_MILLIS = 5000;
	
	/** Number of milliseconds to wait between sending messages to the camera */
	private static final int DEFAULT_MSG_GAP_MILLIS = 50;

	/** Number of milliseconds to wait for command completion/timeout */
	private static final int DEFAULT_MSG_TIMEOUT_MILLIS = 1000;
	
	/** Delay before sending the inquiries that follow a completed command */
	private static final int FOLLOW_ON_DELAY_MILLIS = 1000;
	
	/** Interval in millis for streaming camera position and status */
	private static final int STREAM_PTZ_INTERVAL_MILLIS = 200;
	
	/** List of OIDs that can always be sent, even if authentication fails */ 
	private static final String[] ALWAYS_ALLOWED_OIDS = {
	};
    
	/** Database of Canon secure login passwords */
	private final ISecureLoginStore store;

	/** Number of milliseconds to wait between sending messages to the camera */
	private final int msgGapMillis;
	/** Configured minimum command response timeout in millis */
	private final int msgTimeoutMillis;
	/** Command response timeout in millis currently in use */
	private volatile int activeMsgTimeoutMillis;

	/** Camera model address */
    private final String camAddress;
	/** Camera model port */
    private final String camPort;
    
	/** Canon HTTP interface encapsulation */
	private CanonHttpCommandConnection connection;
    
	/** Camera logger */
	private final ICameraLogger log;
	/** Object used to generate and queue commands for the camera */
    private final CanonCommandGenerator cg;
	/** Object used to generate and queue inquiries for the camera */
    private final CanonInquiryGenerator ig;
	/** Object used to process responses from the camera */
    private final CanonResponseProcessor rp;
    	
	/**
	 * Initialise object used to communicate over HTTP with Canon ISE compatible camera.
	 * @param cameraModel Model used to track camera state
	 * @param settings Device model settings
	 * @param store Secure storage database for authentication info
	 */
	public CanonHttpCommandSender(CanonHttpCameraModel cameraModel, ConnectionSettings settings, ISecureLoginStore store) {
		// Defaults are a 50 ms gap between sends and a 1000 ms minimum response timeout.
		this(cameraModel, settings, store, DEFAULT_MSG_GAP_MILLIS, DEFAULT_MSG_TIMEOUT_MILLIS);
	}

	
	/**
	 * Initialise object used to communicate over HTTP with Canon ISE compatible camera.
	 * @param cameraModel Model used to track camera state
	 * @param settings Device model settings
	 * @param store Secure storage database for authentication info
	 * @param msgGapMillis Delay in millis to wait between sending commands
	 * @param msgTimeoutMillis Minimum command response timeout in millis
	 */
	public CanonHttpCommandSender(CanonHttpCameraModel cameraModel, ConnectionSettings settings, ISecureLoginStore store, int msgGapMillis, int msgTimeoutMillis) {
		super(cameraModel);
		
    	// Store secure login parameter database
		this.store = store;
		
    	// Configure delay to wait between sending messages
		this.msgGapMillis = msgGapMillis;
		// This value is the lower bound for activeMsgTimeoutMillis; see onCameraOptionChanged.
		this.msgTimeoutMillis = msgTimeoutMillis;
		
    	// Default timeout for command response
		activeMsgTimeoutMillis = msgTimeoutMillis;
    	
        // Address and port are read once here. Later settings changes only take effect in a new
        // sender.
        camAddress = settings.getSetting("address");
        camPort = settings.getSetting("port");
        	        
        log = cameraModel.getLogger();
        	        
        // Prepare command generator and inquiry generator
        cg = new CanonCommandGenerator(this);
        ig = new CanonInquiryGenerator();
        
        // And response processor
        rp = new CanonResponseProcessor(this);
    }

    @Override
    public CanonHttpCameraModel getCameraModel() {
        return (CanonHttpCameraModel)super.getCameraModel();
    }
    
    @Override
    protected CanonXcProtocolAdapter getProtocolAdapter() {
        return (CanonXcProtocolAdapter)super.getProtocolAdapter();
    }

    @Override
    protected CanonHttpCameraDevice getDevice() {
        return (CanonHttpCameraDevice)super.getDevice();
    }
    
	/**
	 * Create and configure the connection to the camera.
	 * @return true if the connection process succeeded
	 */
    public boolean connect() {
    	// Initialise connection to camera
    	connection = new CanonHttpCommandConnection(this, camAddress, camPort, store, HTTP_REALM, log);
		// The stream URL asks for "s,c,f,p" updates every 200 ms. The timeout is the active value
		// at connect time; later changes go through setTimeoutMillis.
		connection.configure(ig.generateStreamRequestUrl(STREAM_PTZ_INTERVAL_MILLIS, "s,c,f,p"), activeMsgTimeoutMillis, RECONNECT_DELAY_MILLIS);
		// Zero allowed attempts.
		connection.setAllowedConnectAttempts(ALLOWED_RECONNECT_ATTEMPTS);
		// Always returns true. This only builds the connection; startStream() must follow to start
		// it.
		return true;
    }
	
	/**
	 * Start the connection. This is is called when the connection initialisation has completed.
	 */
	public void startStream() {
		// Start the connection
		connection.start();
		
		// Connection is ready for control, refresh status
		connected();
	}
    
    /**
     * Reconnect to the camera.
     * This restarts the connection if it has already been created,
     * otherwise it just calls connect().
     */
    public void reconnect() {
    	if (connection != null) {
    		// Clear queues
    		clearQueue(true);
    		clearQueue(false);
    		// Restart the connection
    		connection.restart();
    	} else {
    		// Only creates the connection and does not start it.
    		connect();
    	}
	}
    
    @Override
    public void close() {
        super.close();
        if (connection != null) {
            connection.destroyConnection();
        }
    }

	/**
	 * A disconnect has been detected.
	 * The connection should attempt to reconnect to the camera.
	 */
	public void disconnected() {
		// Only restart if the sender has not been closed
		if (!isClosed()) {
			// Dereferences connection, so this must only be reached after connect().
			connection.restart();
		}
	}
	
	/**
	 * Stream data path. The receive time is marked valid before parsing, and the return value
	 * tells the reader to stop once the sender is closed.
	 */
	public boolean readAndProcessCommand(String[] data) throws IOException {
		// Store a valid message was received
		setLastRxTime(System.currentTimeMillis(), true);
		
		// Pass the received data to the response processor
		rp.processResponse(getDevice(), data);
		
		return !isClosed();
	}
	
	/**
	 * A connection to the camera failed.
	 * @param resp HTTP response of the failed attempt
	 * @param isLast true if this was the last allowed attempt
	 */
	public void connectFailed(CanonHttpCommandResponse resp, boolean isLast) {
		if (isLast) {
			// resp must be non-null on both paths.
			log.error("Canon HTTP connection failed: " + resp.getResponseCode() + " - "  + resp.getResponseMessage());
		} else {
			log.warn("Canon HTTP reconnect attempt failed: " + resp.getResponseCode() + " - " + resp.getResponseMessage());
		}
	}
	
	/**
	 * Send a Canon HTTP message to the camera.
	 * @param inReq Request to send
	 * @throws IOException
	 */
	protected void sendMessage(GenericCameraParamChangeRequest inReq) throws IOException {
		// Check can send request
		final CanonCameraParamChangeRequest req = validateSendRequest(inReq);
		// If cannot send, just return
		if (req == null) {
			return;
		}
						
		logSend(req);
		
		// lastSent tracks timeouts and resends. The loop repeats the same URL until lastSent
		// reports completion.
		CanonSentCommand lastSent = new CanonSentCommand(req.getOidString(), req.isPollingMessage(), req, log);
		
		// Keep sending until process stops
		while (!lastSent.isComplete()) {
			
			// Record send time for the message gap between commands
			long lastSendTimeMillis = System.currentTimeMillis();
			
			// Mark command as sent
			lastSent.sent();
			
			// Blocks until the camera answers, fails or the connection timeout elapses.
			CanonHttpCommandResponse resp = (CanonHttpCommandResponse) connection.sendAuthorised(req.getUrlString());
			
			if (resp.isSuccess()) {
				processHttpResponse(req, lastSent, resp);
				
			} else {				
				// Order matters: lastSent state is updated first, then, once no resend is left,
				// retry or follow-on requests are queued.
				processSendFailure(lastSent, resp);
				if (lastSent.isComplete()) {
					handlePostFailureActions(req, lastSent, resp);
				}
			}
			
			// Enforce message gap
			enforceMessageGap(lastSendTimeMillis);
			
			// Start a keepalive check if the last time data was received from the device exceeds the ping timeout limit
			checkConnection();
		}		
		// Reached only once lastSent is complete, whether by success, error or exhausted retries.
		lastSent.close();
	}
	
	/**
	 * Check if a send request can be sent.
	 * @param inReq Send request to be checked before sending
	 * @return Canon request object, or null if request cannot be sent
	 */
	private CanonCameraParamChangeRequest validateSendRequest(GenericCameraParamChangeRequest inReq) {
		// A null request fails the instanceof check and is logged with OID "null".
		if (!(inReq instanceof CanonCameraParamChangeRequest)) {
			final String oid = inReq != null ? inReq.getOidString() : "null";
			log.error("Ignoring non-Canon HTTP request type for OID " + oid);
			return null;
		}
		final CanonCameraParamChangeRequest req = (CanonCameraParamChangeRequest) inReq;
		
		// A closed sender is reported before a missing connection.
		if (isClosed()) {
			log.error("Attempted to send Canon HTTP message when sender is closed.");
			return null;
			
		} else if (connection == null) {
			log.error("Attempted to send Canon HTTP message without an active connection.");
			return null;
			
		}
		
		return req;
	}	
	
	/**
	 * Log pending send request.
	 * @param req Pending request
	 */
	private void logSend(CanonCameraParamChangeRequest req) {
		final String oidStr = req.getOidString();
		final String message = "SEND: oid: " + oidStr + " Data: " + req.getUrlString() + ", Queue size: " + (getQueueSize() + 1);
		// Polling sends are logged at debug level and all others at info.
		if (req.isPollingMessage()) {
			log.debug(message);
		} else {
			log.info(message);
		}
	}
	
	/**
	 * Process a Canon HTTP response.
	 * @param req Request send to camera
	 * @param lastSent Object for tracking state of last command sent
	 * @param resp Camera response
	 */
	private void processHttpResponse(CanonCameraParamChangeRequest req, CanonSentCommand lastSent, CanonHttpCommandResponse resp) {
		log.debug("RX: " + resp.getResponseCode() + " " + resp.getResponseMessage());
		
		// An HTTP-level failure marks the receive time invalid. Bad authentication and overload
		// are checked in that order, and only one flag is set.
		if (!resp.isResponseOk()) {
			lastSent.receivedError("Request failed with error code " + resp.getResponseCode() + ": " + resp.getResponseMessage());
			setLastRxTime(System.currentTimeMillis(), false);

			// Mark the camera as needing new authentication or in communications error if response indicates credentials failed
			if (resp.isBadAuth()) {
				getCameraModel().setAuthValidity(false);
			} else if (resp.isOverloaded()) {
				getDevice().setCommsOverload(true);
			}
			return;
		}
		
		// Authentication succeeded
		if (!getCameraModel().isAuthenticated()) {
			log.info("Authentication succeeded.");
			getCameraModel().setAuthValidity(true);
		}
		
		// The HTTP request succeeded and returned a valid data response.
		processOkResponse(req, lastSent, resp);

	}
	
	/**
	 * Process data returned following earlier HTTP request
	 * @param req Request send to camera
	 * @param lastSent Object for tracking state of last command sent
	 * @param resp Camera response
	 */
	private void processOkResponse(CanonCameraParamChangeRequest req, 
			CanonSentCommand lastSent, CanonHttpCommandResponse resp) {
		
		// Don't process any data if this was a command;
		// Only process response if the camera didn't return an error
		if (!req.isCmdMessage() && !resp.isCameraError()) {
			rp.processResponse(getDevice(), resp.getRespData());
		}

		if (resp.isCameraError()) {
			lastSent.receivedError("Camera returned error code " + resp.getErrorCode() + " - " + resp.getResponseMessage());
			setLastRxTime(System.currentTimeMillis(), false);

			// Only the max-connections camera error sets a device flag; other camera errors just
			// fail the command.
			if (resp.isMaxConnectionsExceeded()) {
				getDevice().setCommsMaxConnections(true);
			}
		} else {
			// Store a valid message was received where no error was reported
			setLastRxTime(System.currentTimeMillis(), true);
			
			lastSent.completeReceived();
			
			// Follow-on inquiries are queued only after a command completes without error.
			queueCommandFollowOnMessages(req);
		}
	}
	
	/**
	 * Queue 'inquire after set' messages following a command
	 * @param req Command send request
	 */
	private void queueCommandFollowOnMessages(CanonCameraParamChangeRequest req) {
		if (!req.isCmdMessage()) {
			return;
		}
		
		// These are generated as poll requests.
		final GenericCameraParamChangeRequest[] reqList = getInquireAfterSetMessages(req.getOidString(), true);
		if (hasRequests(reqList)) {
			for (GenericCameraParamChangeRequest newReq : reqList) {
				// Send the inquiry message after a delay
				log.debug("CMD " + req.getOidString() + " complete: Queuing inquire after set message for OID " + newReq.getOidString() + " with no delay. Req is isCmd=" + newReq.isCmdMessage());
				// Each follow-on inquiry is delayed by 1000 ms.
				sendParamChangeAfterDelay(newReq, true, FOLLOW_ON_DELAY_MILLIS);
			}
		}
	}
	
	/**
	 * Process a failed send request
	 * @param lastSent Object for tracking state of last command sent
	 * @param resp Camera response
	 */
	private void processSendFailure(CanonSentCommand lastSent, CanonHttpCommandResponse resp) {
		// IO errors and timeouts both count as timeouts; a resent command takes the resend path.
		// Every other failure is a send error.
		if (resp.isResponseIOError() || resp.isResponseTimeout()) {
			// Mark the command response as timed-out in the command queue
			if (lastSent.isResent()) {
				lastSent.resendTimeout();
			} else {
				lastSent.timeout(true);
			}
		} else {
			lastSent.sendError(resp.getResponseMessage());
		}
		
		// The camera is marked invalid only when the "camera.model" query has exhausted its
		// attempts.
		if (lastSent.isComplete() && Objects.equals(lastSent.getOid(), "camera.model")) {
			// When we timeout on a model update query, assume camera has been disconnected
			getCameraModel().setCamValidity(false, true);
		}
	}
	
	/**
	 * Handle actions after a Canon HTTP message send failure
	 * @param req Send request
	 * @param lastSent Object for tracking state of last command sent
	 * @param resp Camera response
	 */
	private void handlePostFailureActions(CanonCameraParamChangeRequest req, CanonSentCommand lastSent, CanonHttpCommandResponse resp) {
		// Check if the request is allowed to be re-tried following a failure
		if (req.retryOnFail()) {
			// If requested to retry failed commands, re-queue a new request for the failed command.
			log.info("Failed to send message " + req.getOidString() + " requeuing message");
			// The same request object is requeued with its own poll flag and marked as a retry.
			sendParamChange(req, req.isPollingMessage(), true);
		} else {
			// Retry not set, check if we need to inquire after set
			if (req.isCmdMessage() && getCameraModel().isActive()) {
				// Failed to send command, we still queue a follow on request with the command OID
				final GenericCameraParamChangeRequest[] reqList = getInquireAfterSetMessages(lastSent.getOid(), req.isPollingMessage());
				// Without a retry, a command on an active model still reads the value back. Each
				// generated request keeps its own poll flag.
				queueRequestsUsingRequestPoll(reqList, false);
			}
		}
	}
	
	/**
	 * Enforce the defined delay between sending consecutive Canon messages
	 * @param lastSendTimeMillis Time the last message was sent
	 */
	private void enforceMessageGap(long lastSendTimeMillis) {
		// Wait out the remainder of the configured gap since the last send
		long timeToSend = System.currentTimeMillis() - lastSendTimeMillis;
		// No wait when the send already took the whole gap or longer.
		if (timeToSend < msgGapMillis) {
			long timeToWait = msgGapMillis - timeToSend;
			try {
				Thread.sleep(timeToWait);
			} catch (InterruptedException e) {
				// Restores the interrupt flag. sendMessage still continues its loop.
				Thread.currentThread().interrupt();
			}
		}
	}
	
    /**
     * Get "inquire after set" messages that should be sent for a command OID.
     * @param oidStr OID to get messages for
     * @param isPoll true if this message is for a poll event
     * @return Array of messages that should be queued
     */
    private GenericCameraParamChangeRequest[] getInquireAfterSetMessages(String oidStr, boolean isPoll) {
    	return getCameraMessageForParam(new GenericCameraCommand(oidStr), isPoll);
    }
    
    /**
     * Check if the provided array of camera parameter change requests has entries
     * @param reqList Camera parameter change request array to check for requests
     * @return true if the array is not null and not empty
     */
    private boolean hasRequests(GenericCameraParamChangeRequest[] reqList) {
    	// Both null and empty arrays count as no requests.
    	if (reqList == null || reqList.length <= 0) {
    		return false;
    	}
    	return true;
    }
    
    /**
     * Queue provided requests at the end of the outgoing message queue.
     * @param reqList List of request objects
     * @param isPoll true if these messages originated from a poll command
     * @param isRetry true if these messages are retries of commands that failed
     * @return Number of messages queued
     */
	private int queueRequests(GenericCameraParamChangeRequest[] reqList, boolean isPoll, boolean isRetry) {
    	if (!hasRequests(reqList)) {
    		return 0;
    	}
    	// The count is the array length, since every entry is passed to sendParamChange.
    	int queued = 0;
    	for (GenericCameraParamChangeRequest req : reqList) {
    		sendParamChange(req, isPoll, isRetry);
    		queued++;
    	}
    	return queued;
	}
    
    /**
     * Queue provided requests at the end of the outgoing message queue.
     * The messages are queued with the same polling property as the originating request.
     * @param reqList List of request objects
     * @param isRetry true if these messages are retries of commands that failed
     * @return Number of messages queued
     */
	private int queueRequestsUsingRequestPoll(GenericCameraParamChangeRequest[] reqList, boolean isRetry) {
    	if (!hasRequests(reqList)) {
    		return 0;
    	}
    	int queued = 0;
    	for (GenericCameraParamChangeRequest req : reqList) {
    		// Use the polling behaviour of each request as set by the generator
    		sendParamChange(req, req.isPollingMessage(), isRetry);
    		queued++;
    	}
    	return queued;
	}

	/**
	 * Poll a list of parameters
	 */	
	@Override
	public void poll(String[] pollOids) {
		// Check the driver is connected and restart it if not
		if (!connection.isStarted()) {
			// The restart happens before the null check, so even a null list restarts a stopped
			// connection. connection must already exist.
			log.warn("Connection thread not started when polling. Restarting");
			connection.start();
		}
		
        if (pollOids == null) {
        	return;
        }
        
        // Queue requests for each OID
        for (String oid : pollOids) {
        	// Poll for an OID by creating a 'cmd' with the OID
            final GenericCameraParamChangeRequest[] reqList = getCameraMessageForParam(new GenericCameraCommand(oid), true);										
			// Queued as polls and not as retries.
			queueRequests(reqList, true, false);
        }
	}
	
	/**
	 * Refresh model with initial data from the camera.
	 */
	public void refresh() {
		log.info("Refreshing Canon camera status.");
		
		// Only attempt to query for a status update if the model has been marked as active
		final CanonHttpCameraModel model = getCameraModel();
		// Refresh does nothing while the model is inactive.
		if (model.isActive()) {
			readCameraStatus();
		}
	}
	
	/**
	 * Read initial status from the camera
	 * @return true to indicate successful send, false if nothing sent
	 */
	public boolean readCameraStatus() {
		return queueStatusCommands(true);
	}
    	
	/**
	 * Read update to current status from the camera
	 * @return true to indicate successful send, false if nothing sent
	 */
	public boolean updateCameraStatus() {
		return queueStatusCommands(false);
	}
	
	/**
	 * Queue commands to get PTZ status from the camera.
	 * @param doInit true to get initial status, false to get updated status.
	 */
	private boolean queueStatusCommands(boolean doInit) {
		// Only a null list returns false. An empty list still returns true, with 0 queued.
		final GenericCameraCommand[] commands = doInit ?
				getProtocolAdapter().getInitCommandList() :
				getProtocolAdapter().getCameraStatusRequestCommandList();
		if (commands == null) {
			return false;
		}
		
		// Send inquiries for all the parameters we want updates for
        int queued = 0;
		for (GenericCameraCommand cmd : commands) {
			// Request updated settings
			final GenericCameraParamChangeRequest[] reqList = getCameraMessageForParam(cmd, true);										
			// Inquiries are generated as polls but queued as non-poll requests.
			queued += queueRequests(reqList, false, false);	
		}	
		
		log.info("Queued " + queued + " Canon HTTP status requests.");
		return true;
	}
	
	/**
	 * Check if the command connection started.
	 * @return true if the connection has been started
	 */
	protected boolean isConnectionStarted() {
		if (connection != null && connection.isStarted()) {
			return true;
		}
		return false;
	}
	
	@Override
	public CanonCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command, boolean isPoll) {
		try {
			// Commands go to the command generator and everything else to the inquiry generator. A
			// generation error yields an empty array, so callers queue nothing.
			return command.isCommand() ?
					cg.generateCommands(command) :
					ig.generateCommands(command, isPoll);
		} catch (MessageHandlerException e) {
			log.exception(e, "Generating Canon HTTP messages for " + command.getOidString());
			return new CanonCameraParamChangeRequest[0];
		}
	}

	/**
	 * Empty, so no OID is exempt when authentication fails.
	 */
	protected String[] getAlwaysAllowedOids() {
		return ALWAYS_ALLOWED_OIDS;
	}

	/**
	 * Called when a camera model option has changed.
	 * Updates the command response timeout when the acknowledge delay changes.
	 * @param param Param that changed
	 */
	public void onCameraOptionChanged(final Param<?> param) {
		if (param == null || param.getOid() == null) {
			return;
		}

		// Check for param updates for this sender
		if ("params.model.camera.ackDelayMillis".equals(param.getOid().getStrOID())) {
    		final Object delayObj = param.getValue(0);
    		// Non-Integer values are ignored and leave the timeout unchanged.
    		if (delayObj instanceof Integer) {
    			final Integer newTimeout = (Integer) delayObj;
    			// Never drops below the configured minimum. With a 1000 ms minimum, 500 gives 1000
    			// and 2500 gives 2500.
    			activeMsgTimeoutMillis = newTimeout >= msgTimeoutMillis ? newTimeout : msgTimeoutMillis;
    			// Reads the field once, so the null check and the call use the same reference.
    			final CanonHttpCommandConnection local = connection;
    			if (local != null) {
    	        	// Update connection response timeout
    	        	local.setTimeoutMillis(activeMsgTimeoutMillis);		
    			}
    		}
		}
	}
    
}
