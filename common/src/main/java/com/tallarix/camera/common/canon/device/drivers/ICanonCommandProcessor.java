package com.tallarix.camera.common.canon.device.drivers;

import java.io.IOException;

/**
 * Minimal interface for processing and responding to stream commands and/or
 * command repsonse - avoids loops in references.
 *
 */
public interface ICanonCommandProcessor {
	/**
	 * Trigger an event when a stream is connected.
	 */
	public void connected();

	/**
	 * Read and parse a command that was found in the stream and execute actions
	 * in it.
	 *
	 * @param respStrings - One or more response message lines.
	 * @return False if the stream should be closed.
	 * @throws IOException - Exception reading the command
	 */
	public boolean readAndProcessCommand(String[] respStrings) throws IOException;

	/**
	 * Trigger an event when a stream is disconnected.
	 */
	public void disconnected();

	/**
	 * Event when the stream fails to connect
	 *
	 * @param response    - Response to the fail request.
	 * @param canRetry    - Can the connection retry following the failure
	 */
	public void connectFailed(CanonHttpCommandResponse response, boolean canRetry);
}
