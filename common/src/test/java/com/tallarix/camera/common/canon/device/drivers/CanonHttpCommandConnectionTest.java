package com.tallarix.camera.common.canon.device.drivers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.tallarix.camera.common.canon.protocol.messagegenerator.CanonRequestBuilder;
import com.tallarix.camera.common.communications.http.HttpCommandResponse;
import com.tallarix.camera.common.device.ICameraLogger;
import com.tallarix.camera.common.device.ISecureLoginStore;
import com.tallarix.stubs.camera.CameraStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Canon HTTP transport against the camera stand-in: digest login, the status stream and the
 * camera's error answers.
 */
class CanonHttpCommandConnectionTest {

	/**
	 * Built once through the request builder and handed to every connection by configure.
	 */
	private static final String STREAM_PATH = CanonRequestBuilder.getInstance().getStreamingInfoUrl(50, "s,c,f,p");

	/** A logger that drops everything. */
	private static final ICameraLogger LOG = (ICameraLogger) Proxy.newProxyInstance(
			ICameraLogger.class.getClassLoader(), new Class<?>[] {ICameraLogger.class}, (proxy, method, args) -> null);

	/**
	 * The record components are named getUsername and getPassword, so the generated accessors
	 * implement ISecureLoginStore's methods.
	 */
	private record Login(String getUsername, String getPassword) implements ISecureLoginStore {
	}

	/** Records what the connection hands to its processor. */
	private static final class Recorder implements ICanonCommandProcessor {
		/**
		 * Copy-on-write, because the connection calls back while the test polls these lists.
		 */
		final List<String> events = new CopyOnWriteArrayList<>();
		final List<String> rows = new CopyOnWriteArrayList<>();
		/**
		 * volatile for the same reason; each connectFailed overwrites it, so only the latest
		 * failure is kept.
		 */
		volatile CanonHttpCommandResponse lastFailure;

		@Override
		public void connected() {
			events.add("connected");
		}

		@Override
		public boolean readAndProcessCommand(String[] respStrings) {
			rows.addAll(Arrays.asList(respStrings));
			// Returning true accepts every batch.
			return true;
		}

		@Override
		public void disconnected() {
			events.add("disconnected");
		}

		@Override
		public void connectFailed(CanonHttpCommandResponse response, boolean canRetry) {
			lastFailure = response;
			// canRetry is written into the event text, which the retry tests match on.
			events.add("connectFailed " + canRetry);
		}
	}

	private final List<CameraStandIn> cameras = new ArrayList<>();
	private final List<CanonHttpCommandConnection> connections = new ArrayList<>();

	@AfterEach
	void tearDown() {
		// Connections are destroyed before the cameras they talk to stop.
		connections.forEach(CanonHttpCommandConnection::destroyConnection);
		cameras.forEach(CameraStandIn::stop);
	}

	private CameraStandIn camera(int maxClients) throws Exception {
		CameraStandIn camera = CameraStandIn.start("127.0.0.1", 0, "operator", "secret", "Canon CR-N500", maxClients);
		cameras.add(camera);
		return camera;
	}

	private CanonHttpCommandConnection connect(CameraStandIn camera, ICanonCommandProcessor processor, String pass) {
		CanonHttpCommandConnection connection = new CanonHttpCommandConnection(processor, "127.0.0.1",
				String.valueOf(camera.getPort()), new Login("operator", pass), "Operator", LOG);
		connection.configure(STREAM_PATH, 1000, 50);
		connections.add(connection);
		return connection;
	}

	private static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Up to 100 polls of 50 ms, about 5 s. A last check after the loop lets a condition met
		// during the final sleep still pass.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			fail("Timed out waiting for " + what);
		}
	}

	@Test
	void sendAuthorisedLogsInAndReturnsRows() throws Exception {
		CameraStandIn camera = camera(CameraStandIn.DEFAULT_MAX_CLIENTS);

		// sendAuthorised works without start: it logs in itself and returns rows in "name:=value"
		// form.
		HttpCommandResponse resp = (HttpCommandResponse) connect(camera, new Recorder(), "secret")
				.sendAuthorised("info.cgi?item=s.hardware,c.1.zoom");
		assertTrue(resp.isResponseOk(), resp.getResponseMessage());
		assertEquals(List.of("s.hardware:=Canon CR-N500", "c.1.zoom:=0"), Arrays.asList(resp.getRespData()));
		assertFalse(resp.isCameraError());

		// A wrong password on the same camera yields a response marked bad auth instead of an
		// exception.
		HttpCommandResponse refused = (HttpCommandResponse) connect(camera, new Recorder(), "wrong")
				.sendAuthorised("info.cgi?item=s.hardware");
		assertTrue(refused.isBadAuth());
	}

	@Test
	void controlRequestSetsTheCameraOrGetsItsErrorCode() throws Exception {
		CameraStandIn camera = camera(CameraStandIn.DEFAULT_MAX_CLIENTS);
		CanonHttpCommandConnection connection = connect(camera, new Recorder(), "secret");

		assertTrue(connection.sendAuthorised("control.cgi?c.1.wb=manual").isResponseOk());
		assertEquals("manual", camera.get("c.1.wb"));

		// An invalid value is answered with the camera's parameter-value error code and leaves the
		// setting at manual.
		CanonHttpCommandResponse bad = (CanonHttpCommandResponse) connection.sendAuthorised("control.cgi?c.1.wb=bogus");
		assertTrue(bad.isCameraError());
		assertEquals(CanonHttpCommandResponse.ERROR_PARAM_VAL, bad.getErrorCode());
		assertEquals("manual", camera.get("c.1.wb"));
	}

	@Test
	void streamHandsBatchesToTheProcessorAndRestarts() throws Exception {
		CameraStandIn camera = camera(CameraStandIn.DEFAULT_MAX_CLIENTS);
		Recorder processor = new Recorder();
		CanonHttpCommandConnection connection = connect(camera, processor, "secret");

		connection.start();
		await("the first batch", () -> processor.rows.contains("c.1.zoom:=0"));
		assertTrue(connection.isConnected());
		assertTrue(processor.rows.contains("s.hardware:=Canon CR-N500"));
		// The processor sees connected once, before or with the first batch, which already holds
		// the hardware and zoom rows.
		assertEquals(List.of("connected"), processor.events);

		// A control request sent while streaming changes the zoom, and a later streamed batch
		// carries the new value.
		connection.sendAuthorised("control.cgi?c.1.zoom=1200");
		await("the changed zoom", () -> processor.rows.contains("c.1.zoom:=1200"));

		connection.restart();
		// restart reports disconnected and then connected again, three events in all.
		await("the reconnect", () -> processor.events.size() == 3 && connection.isConnected());
		assertEquals(List.of("connected", "disconnected", "connected"), processor.events);

		connection.stop();
		assertFalse(connection.isStarted());
		assertEquals("disconnected", processor.events.get(3));

		// After destroyConnection, start is refused: the connection is closed and never becomes
		// started.
		connection.destroyConnection();
		connection.start();
		assertTrue(connection.isClosed());
		assertFalse(connection.isStarted());
	}

	@Test
	void lostCameraIsReportedAndRetriedUpToTheLimit() throws Exception {
		CameraStandIn camera = camera(CameraStandIn.DEFAULT_MAX_CLIENTS);
		Recorder processor = new Recorder();
		CanonHttpCommandConnection connection = connect(camera, processor, "secret");
		connection.setAllowedConnectAttempts(3);
		connection.start();
		await("the stream", connection::isConnected);

		camera.stop();
		await("the last attempt", () -> processor.events.contains("connectFailed false"));
		// The successful connect does not count against the limit: three attempts follow the loss
		assertEquals(List.of("connected", "disconnected", "connectFailed true", "connectFailed true",
				"connectFailed true", "connectFailed false"), processor.events);
		assertFalse(processor.lastFailure.isSuccess());
		// The final failure is an I/O failure, not a camera error, and the connection thread ends
		// afterward.
		assertEquals(HttpCommandResponse.FAILURE_IO, processor.lastFailure.getResponseCode());
		await("the thread to end", () -> !connection.isStarted());
	}

	@Test
	void tooManyStreamsGetTheClientCountErrorAndAFailedConnect() throws Exception {
		CameraStandIn camera = camera(1);
		connect(camera, new Recorder(), "secret").openConnection();
		Recorder processor = new Recorder();
		CanonHttpCommandConnection second = connect(camera, processor, "secret");

		CanonHttpCommandResponse resp = second.openConnection();
		assertTrue(resp.isCameraError());
		assertTrue(resp.isMaxConnectionsExceeded());
		assertEquals(CanonHttpCommandResponse.ERROR_CLIENT_COUNT, resp.getErrorCode());
		assertFalse(second.isConnected());

		// With one attempt allowed, start reports connectFailed with no retry, carrying the same
		// client-count failure.
		second.setAllowedConnectAttempts(1);
		second.start();
		await("the failed connect", () -> processor.events.contains("connectFailed false"));
		assertTrue(processor.lastFailure.isMaxConnectionsExceeded());
	}

	@Test
	void requestsBeyondWhatTheCameraServesAreOverloaded() throws Exception {
		// MAX_REQUESTS streams fill the camera. The next one-off request is answered as
		// overloaded, which is not the client-count error.
		CameraStandIn camera = camera(CameraStandIn.MAX_REQUESTS);
		for (int i = 0; i < CameraStandIn.MAX_REQUESTS; i++) {
			Recorder streaming = new Recorder();
			connect(camera, streaming, "secret").start();
			await("stream " + i, () -> streaming.events.contains("connected"));
		}

		CanonHttpCommandResponse resp = (CanonHttpCommandResponse) connect(camera, new Recorder(), "secret")
				.sendAuthorised("info.cgi?item=s.hardware");
		assertTrue(resp.isOverloaded());
		assertFalse(resp.isMaxConnectionsExceeded());
	}
}
