// Stand-in for the host's ConnectionSettingsPersistable: saves connection settings to and from an IMemento.
package com.tallarix.common.connection.rice.util;

import java.util.Map;

import org.eclipse.ui.IMemento;

import com.tallarix.common.connection.ConnectionSettings;

public class ConnectionSettingsPersistable {

	private static final String TYPE = "type";
	private static final String SETTING = "setting";
	private static final String KEY = "key";
	private static final String VALUE = "value";

	private ConnectionSettings settings;

	public ConnectionSettingsPersistable() {
	}

	public ConnectionSettingsPersistable(ConnectionSettings settings) {
		this.settings = settings;
	}

	/** Writes the type and the persistent settings. */
	public void saveState(IMemento memento) {
		memento.putString(TYPE, settings.getType());
		for (Map.Entry<String, String> e : settings.getPersistentSettings().entrySet()) {
			IMemento child = memento.createChild(SETTING);
			child.putString(KEY, e.getKey());
			child.putString(VALUE, e.getValue());
		}
	}

	public void restoreState(IMemento memento) {
		settings = new ConnectionSettings(memento.getString(TYPE));
		for (IMemento child : memento.getChildren(SETTING)) {
			settings.setPersistentSetting(child.getString(KEY), child.getString(VALUE));
		}
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}
}
