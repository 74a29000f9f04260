// Stand-in for the host SDK's command response listener.
package com.tallarix.gear.param.cmd;

public interface ICommandResponseListener {

	void responseRecieved(Command command, boolean success, String message);
}
