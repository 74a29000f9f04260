// Stand-in for the host's ManualAttributeLookup: finds no frame at any address.
package com.tallarix.common.connection.manual;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import com.tallarix.common.connection.ConnectionSettings;

public class ManualAttributeLookup {

	private static final ManualAttributeLookup DEFAULT = new ManualAttributeLookup();

	public static ManualAttributeLookup getDefault() {
		return DEFAULT;
	}

	public Future<ConnectionSettings> getConnectionSettings(String address) {
		return CompletableFuture.completedFuture(null);
	}
}
