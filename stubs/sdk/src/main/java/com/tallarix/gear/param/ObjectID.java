// Stand-in for the host SDK's ObjectID: a dotted parameter/command id.
package com.tallarix.gear.param;

public class ObjectID {

	private final String oid;

	public ObjectID(String dotted) {
		this.oid = dotted;
	}

	public String getStrOID() {
		return oid;
	}

	@Override
	public String toString() {
		return oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ObjectID other && oid.equals(other.oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}
}
