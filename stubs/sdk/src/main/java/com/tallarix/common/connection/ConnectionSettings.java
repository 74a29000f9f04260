// Stand-in for the host's ConnectionSettings: a connection's persistent and temporary settings.
package com.tallarix.common.connection;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConnectionSettings {

	private final String type;
	private final Map<String, String> persistent = new LinkedHashMap<>();
	private final Map<String, String> temporary = new LinkedHashMap<>();

	public ConnectionSettings(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** The persistent setting, else the temporary one, null when absent. */
	public synchronized String getSetting(String key) {
		String v = persistent.get(key);
		return v != null ? v : temporary.get(key);
	}

	public boolean hasSetting(String key) {
		return getSetting(key) != null;
	}

	public synchronized void setPersistentSetting(String key, String value) {
		persistent.put(key, value);
	}

	public synchronized void setTemporarySetting(String key, String value) {
		temporary.put(key, value);
	}

	public synchronized Map<String, String> getPersistentSettings() {
		return new LinkedHashMap<>(persistent);
	}
}
