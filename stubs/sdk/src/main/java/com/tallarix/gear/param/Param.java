// Stand-in for the host SDK's Param: an indexed device parameter with constraint, access and listeners.
package com.tallarix.gear.param;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Param<T> {

	public enum UpdateType { Init, SetResponse, Report }

	private final ObjectID oid;
	private final boolean stringValued;
	private final List<Object> values = new ArrayList<>();
	private final List<IParamListener> listeners = new CopyOnWriteArrayList<>();
	private volatile Constraint constraint;
	private volatile int access;
	private volatile boolean persistent;
	private volatile UpdateType lastUpdateType = UpdateType.Init;

	public Param(ObjectID oid, T defaultValue, Constraint constraint, int access) {
		this.oid = oid;
		this.stringValued = defaultValue instanceof String;
		this.constraint = constraint;
		this.access = access;
		values.add(defaultValue);
	}

	public ObjectID getOid() {
		return oid;
	}

	/** Value at the index, null when the index is past the end. */
	@SuppressWarnings("unchecked")
	public synchronized T getValue(int index) {
		return index >= 0 && index < values.size() ? (T) values.get(index) : null;
	}

	public Constraint getConstraint() {
		return constraint;
	}

	public void setConstraint(Constraint c) {
		constraint = c;
	}

	public synchronized void replaceConstraint(Constraint oldC, Constraint newC) {
		if (constraint == oldC) {
			constraint = newC;
		}
	}

	public int getAccess() {
		return access;
	}

	public void setAccess(int access) {
		this.access = access;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public UpdateType getLastUpdateType() {
		return lastUpdateType;
	}

	/** Stores the value at the index and tells every listener, even when the value is unchanged. */
	public void setValue(Object source, Object value, int index, UpdateType type) throws ParameterEncodingException {
		if (index < 0) {
			throw new ParameterEncodingException("Bad index " + index + " for " + oid);
		}
		Object stored = convert(value);
		synchronized (this) {
			while (values.size() <= index) {
				values.add(null);
			}
			values.set(index, stored);
			lastUpdateType = type;
		}
		for (IParamListener l : listeners) {
			l.paramChanged(this);
		}
	}

	public void setValue(Object source, Object value, UpdateType type) throws ParameterEncodingException {
		setValue(source, value, 0, type);
	}

	public void addParamListener(IParamListener l) {
		listeners.add(l);
	}

	public void removeParamListener(IParamListener l) {
		listeners.remove(l);
	}

	Object convert(Object value) throws ParameterEncodingException {
		return stringValued && value != null ? String.valueOf(value) : value;
	}
}
