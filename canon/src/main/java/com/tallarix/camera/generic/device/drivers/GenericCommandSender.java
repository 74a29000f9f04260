package com.tallarix.camera.generic.device.drivers;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.AllInOneDevice;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraStateMachine.GenericCameraState;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;
import com.tallarix.gear.param.Param;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Queues requests for a camera and sends them one at a time on its own thread. Commands go
 * before polls. A poll timer polls the camera, and a keep-alive pings it when nothing has been
 * received for a while. While authentication has failed only the always-allowed OIDs are sent.
 */
public abstract class GenericCommandSender {

    /** Interval of the poll timer */
    private static final int POLL_INTERVAL_MILLIS = 5000;
    /** Time without received data after which the camera is pinged */
    private static final int PING_TIMEOUT_MILLIS = 5000;
    /** Longest wait of the sender thread for a request before it checks its state again */
    private static final int QUEUE_WAIT_MILLIS = 1000;

    private final AllInOneCameraModel cameraModel;

    /** Guards both queues */
    private final Object queueLock = new Object();
    private final Deque<GenericCameraParamChangeRequest> cmdQueue = new ArrayDeque<>();
    private final Deque<GenericCameraParamChangeRequest> pollQueue = new ArrayDeque<>();

    private Thread senderThread;
    private ScheduledExecutorService timer;
    private boolean isPollTimerStarted;
    private volatile boolean isClosed;

    private volatile long lastRxTimeMillis = System.currentTimeMillis();
    private volatile boolean isLastRxValid = true;
    private volatile long lastPingTimeMillis;

    protected GenericCommandSender(AllInOneCameraModel cameraModel) {
        this.cameraModel = cameraModel;
    }

    public AllInOneCameraModel getCameraModel() {
        return cameraModel;
    }

    protected AllInOneProtocolAdapter getProtocolAdapter() {
        return getDevice().getProtocolAdapter();
    }

    protected AllInOneDevice getDevice() {
        return cameraModel.getDevice();
    }

    /**
     * Create the connection to the camera (no I/O).
     * @return true if the connection was created
     */
    public abstract boolean connect();

    /**
     * Send one request to the camera; blocks until it is answered or fails.
     */
    protected abstract void sendMessage(GenericCameraParamChangeRequest req) throws IOException;

    /**
     * Queue inquiries for each OID as polls.
     */
    public abstract void poll(String[] pollOids);

    /**
     * @return the requests for a command or inquiry, empty when there are none
     */
    public abstract GenericCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command, boolean isPoll);

    /** Re-read the camera status while the model is active. */
    public abstract void refresh();

    /** Queue the inquiries of the initial camera status. */
    public abstract boolean readCameraStatus();

    /** Queue the inquiries of the camera status update. */
    public abstract boolean updateCameraStatus();

    protected abstract boolean isConnectionStarted();

    /**
     * @return OIDs sent even while authentication has failed
     */
    protected abstract String[] getAlwaysAllowedOids();

    /**
     * A camera option param of the model changed.
     */
    public void onCameraOptionChanged(Param<?> param) {
    }

    /**
     * The connection is ready for control: starts the sender thread and the poll timer, marks
     * the camera reachable and authenticated, and refreshes its status. Runs on every connect.
     */
    public void connected() {
        if (isClosed) {
            return;
        }
        startSender(true);
        getCameraModel().setCamValidity(true, true);
        if (!getCameraModel().isAuthenticated()) {
            getCameraModel().setAuthValidity(true);
        }
        refresh();
    }

    /**
     * Generate the requests for a command and queue them.
     * @return true if requests were queued
     */
    public boolean sendCommandToCamera(GenericCameraCommand cmd) {
        if (isClosed || cmd == null) {
            return false;
        }
        GenericCameraParamChangeRequest[] reqList = getCameraMessageForParam(cmd, false);
        if (reqList == null || reqList.length == 0) {
            getCameraModel().getLogger().debug("No camera message for " + cmd.getOidString());
            return false;
        }
        for (GenericCameraParamChangeRequest req : reqList) {
            sendParamChange(req, false, false);
        }
        return true;
    }

    /**
     * Queue a request: polls on the poll queue, the rest on the command queue. A queued request
     * for the same OID and kind that allows updates takes the new one's data instead.
     * @param isRetry true if the request failed before; its retry count goes up
     */
    protected void sendParamChange(GenericCameraParamChangeRequest req, boolean isPoll, boolean isRetry) {
        if (isClosed || req == null) {
            return;
        }
        if (isRetry) {
            req.setRetries(req.getRetries() + 1);
        }
        synchronized (queueLock) {
            Deque<GenericCameraParamChangeRequest> queue = isPoll ? pollQueue : cmdQueue;
            for (GenericCameraParamChangeRequest queued : queue) {
                if (queued != req && queued.isUpdateAllowed() && queued.isCmdMessage() == req.isCmdMessage()
                        && queued.getOidString() != null && queued.getOidString().equals(req.getOidString())) {
                    queued.updateFrom(req);
                    return;
                }
            }
            queue.addLast(req);
            queueLock.notifyAll();
        }
        startSender(false);
    }

    /**
     * Queue a request after a delay.
     */
    protected void sendParamChangeAfterDelay(GenericCameraParamChangeRequest req, boolean isPoll, int delayMillis) {
        ScheduledExecutorService t = getTimer();
        if (t != null) {
            t.schedule(() -> sendParamChange(req, isPoll, false), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * @param isPoll true to clear the poll queue, false the command queue
     */
    protected void clearQueue(boolean isPoll) {
        synchronized (queueLock) {
            (isPoll ? pollQueue : cmdQueue).clear();
        }
    }

    protected int getQueueSize() {
        synchronized (queueLock) {
            return cmdQueue.size() + pollQueue.size();
        }
    }

    protected boolean isClosed() {
        return isClosed;
    }

    /**
     * Record a receive from the camera.
     * @param valid false if the camera answered with an error
     */
    protected void setLastRxTime(long timeMillis, boolean valid) {
        if (valid) {
            lastRxTimeMillis = timeMillis;
        }
        isLastRxValid = valid;
    }

    /**
     * Ping the camera when nothing valid has been received within the ping timeout, at most once
     * per timeout.
     */
    protected void checkConnection() {
        long now = System.currentTimeMillis();
        if (isClosed || now - lastRxTimeMillis < PING_TIMEOUT_MILLIS || now - lastPingTimeMillis < PING_TIMEOUT_MILLIS) {
            return;
        }
        lastPingTimeMillis = now;
        getCameraModel().getLogger().debug("Nothing received for " + (now - lastRxTimeMillis)
                + " ms" + (isLastRxValid ? "" : " (last receive was an error)") + ", pinging camera.");
        poll(getProtocolAdapter().getPingMsgs(getCameraState()));
    }

    /**
     * Stop sending: the thread and the timer end and the queues are emptied.
     */
    public void close() {
        isClosed = true;
        synchronized (queueLock) {
            cmdQueue.clear();
            pollQueue.clear();
            queueLock.notifyAll();
            if (timer != null) {
                timer.shutdownNow();
            }
        }
    }

    private GenericCameraState getCameraState() {
        if (!isConnectionStarted()) {
            return GenericCameraState.DISCONNECTED;
        }
        return getCameraModel().isActive() ? GenericCameraState.ACTIVE : GenericCameraState.INACTIVE;
    }

    private ScheduledExecutorService getTimer() {
        synchronized (queueLock) {
            if (timer == null && !isClosed) {
                timer = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, "Camera poll timer " + getDevice().getName());
                    t.setDaemon(true);
                    return t;
                });
            }
            return isClosed ? null : timer;
        }
    }

    /**
     * Start the sender thread, and the poll timer when asked, once.
     */
    private void startSender(boolean withPollTimer) {
        synchronized (queueLock) {
            if (isClosed) {
                return;
            }
            if (senderThread == null) {
                senderThread = new Thread(this::runSender, "Camera sender " + getDevice().getName());
                senderThread.setDaemon(true);
                senderThread.start();
            }
        }
        if (withPollTimer) {
            ScheduledExecutorService t = getTimer();
            synchronized (queueLock) {
                if (t == null || isPollTimerStarted) {
                    return;
                }
                isPollTimerStarted = true;
            }
            t.scheduleWithFixedDelay(this::pollCamera, 0, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private void pollCamera() {
        try {
            if (getCameraModel().isActive() && isConnectionStarted()) {
                updateCameraStatus();
            }
            poll(getProtocolAdapter().getPollMsgs());
            checkConnection();
        } catch (RuntimeException e) {
            getCameraModel().getLogger().exception(e, "polling camera");
        }
    }

    private GenericCameraParamChangeRequest takeRequest() throws InterruptedException {
        synchronized (queueLock) {
            while (!isClosed && cmdQueue.isEmpty() && pollQueue.isEmpty()) {
                queueLock.wait(QUEUE_WAIT_MILLIS);
            }
            if (isClosed) {
                return null;
            }
            return cmdQueue.isEmpty() ? pollQueue.pollFirst() : cmdQueue.pollFirst();
        }
    }

    private void runSender() {
        while (!isClosed) {
            GenericCameraParamChangeRequest req;
            try {
                req = takeRequest();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (req == null) {
                continue;
            }
            if (!getCameraModel().isAuthenticated()
                    && !Arrays.asList(getAlwaysAllowedOids()).contains(req.getOidString())) {
                getCameraModel().getLogger().debug("Not authenticated, dropping " + req);
                continue;
            }
            try {
                sendMessage(req);
            } catch (IOException e) {
                getCameraModel().getLogger().exception(e, "sending " + req);
                if (req.retryOnFail()) {
                    sendParamChange(req, req.isPollingMessage(), true);
                }
            } catch (RuntimeException e) {
                getCameraModel().getLogger().exception(e, "sending " + req);
            }
        }
    }
}
