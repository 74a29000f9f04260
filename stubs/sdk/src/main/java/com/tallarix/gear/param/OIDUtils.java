// Stand-in for the host SDK's OIDUtils.
package com.tallarix.gear.param;

public final class OIDUtils {

	private OIDUtils() {
	}

	public static ObjectID getFrom(String oid) {
		return new ObjectID(oid);
	}
}
