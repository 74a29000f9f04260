// Stand-in for the host SDK's Device: a device in a frame slot with its param table and host entry points.
package com.tallarix.gear.device;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;

public abstract class Device {

	private final int slot;
	private final GearFrame frame;
	private final Map<String, Param<?>> params = new LinkedHashMap<>();
	private volatile boolean started;
	private volatile boolean closed;
	private volatile int status;

	/** Registers the device in the frame's slot table; it is not started here. */
	protected Device(int slot, GearFrame frame) {
		this.slot = slot;
		this.frame = frame;
		frame.addDevice(this);
	}

	public int getSlot() {
		return slot;
	}

	public GearFrame getFrame() {
		return frame;
	}

	public String getName() {
		return getClass().getSimpleName() + " " + slot;
	}

	public Param<?> getParam(ObjectID oid) {
		return oid == null ? null : getParam(oid.getStrOID());
	}

	public synchronized Param<?> getParam(String oid) {
		return params.get(oid);
	}

	public synchronized Collection<Param<?>> getParams() {
		return new ArrayList<>(params.values());
	}

	public synchronized void addParam(Param<?> p) {
		params.put(p.getOid().getStrOID(), p);
	}

	/** Adds every param of a .ogjson device template. */
	protected void loadParams(InputStream ogjson) throws IOException {
		try {
			JSONArray list = new JSONObject(new String(ogjson.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("params");
			for (int i = 0; i < list.length(); i++) {
				addParam(templateParam(list.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new IOException("Bad device template: " + e.getMessage(), e);
		}
	}

	private static Param<?> templateParam(JSONObject p) throws IOException {
		ObjectID oid = new ObjectID(p.getString("oid"));
		String type = p.getString("type");
		int access = p.optInt("access", 1);
		Constraint c = p.has("constraint") ? templateConstraint(p.getJSONObject("constraint")) : null;
		Param<?> param = switch (type) {
			case "int" -> new ParamNumber(oid, p.optNumber("value", 0), c, access, false);
			case "float" -> new ParamNumber(oid, p.optNumber("value", 0), c, access, true);
			case "string" -> new Param<>(oid, p.optString("value", ""), c, access);
			default -> throw new IOException("Unknown param type " + type + " for " + oid);
		};
		param.setPersistent(p.optBoolean("persistent", false));
		return param;
	}

	private static Constraint templateConstraint(JSONObject c) throws IOException {
		String type = c.getString("type");
		switch (type) {
			case "intrange":
				return new ConstraintIntRange(c.getInt("min"), c.getInt("max"), c.optInt("step", 1));
			case "floatrange": {
				float min = c.getFloat("min");
				float max = c.getFloat("max");
				return new ConstraintFloatRange(min, max, c.optFloat("displayMin", min), c.optFloat("displayMax", max),
						c.optFloat("step", 1), c.optInt("precision", 0));
			}
			case "intchoice":
			case "stringchoice": {
				JSONArray list = c.getJSONArray("choices");
				NamedChoice[] choices = new NamedChoice[list.length()];
				for (int i = 0; i < choices.length; i++) {
					JSONObject ch = list.getJSONObject(i);
					choices[i] = type.equals("intchoice") ? new NamedChoice(ch.getInt("value"), ch.getString("name"))
							: new NamedChoice(ch.getString("value"), ch.getString("name"));
				}
				return type.equals("intchoice") ? new ConstraintIntChoice(choices)
						: new ConstraintStringStringChoice(choices, c.optBoolean("strict", true));
			}
			default:
				throw new IOException("Unknown constraint type " + type);
		}
	}

	/** Host entry point for a param change request. */
	public void requestParamChange(ObjectID oid, int index, Object value) throws ParameterEncodingException {
		Param<?> param = getParam(oid);
		if (param == null) {
			throw new ParameterEncodingException("Parameter not found: " + oid);
		}
		if (param.getAccess() == 0) {
			throw new ParameterEncodingException("Parameter is read-only: " + oid);
		}
		handleParamChangeRequest(param, index, value);
	}

	protected void handleParamChangeRequest(Param<?> param, int index, Object value) throws ParameterEncodingException {
		param.setValue(this, value, index, Param.UpdateType.SetResponse);
	}

	/** Host entry point for a command. */
	public void sendCommand(Command c) {
		handleCommand(c);
	}

	protected void handleCommand(Command c) {
		if (c.getListener() != null) {
			c.getListener().responseRecieved(c, false, "No handler");
		}
	}

	public ExternalObject getExternalObject(int oid, boolean storeInCache, boolean forceRefresh) throws ExternalObjectException {
		throw new ExternalObjectException("No external object " + oid);
	}

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public int getStatus() {
		return status;
	}

	protected void setStatus(int status) {
		this.status = status;
	}
}
