// Stand-in for the host SDK's Command: an id, its arguments and an optional response listener.
package com.tallarix.gear.param.cmd;

import java.util.Map;

import com.tallarix.gear.param.ObjectID;

public class Command {

	private final ObjectID commandId;
	private final Map<String, Object> arguments;
	private final ICommandResponseListener listener;

	public Command(ObjectID commandId, Map<String, Object> arguments, ICommandResponseListener listener) {
		this.commandId = commandId;
		this.arguments = arguments;
		this.listener = listener;
	}

	public ObjectID getCommandID() {
		return commandId;
	}

	public Map<String, Object> getArguments() {
		return arguments;
	}

	public ICommandResponseListener getListener() {
		return listener;
	}
}
