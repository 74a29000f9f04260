// Stand-in for the host SDK's ExternalObjectCreator: builds external objects from a resource URL.
package com.tallarix.gear.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.tallarix.gear.device.ExternalObject;
import com.tallarix.gear.device.ExternalObjectException;

public class ExternalObjectCreator {

	private static final ExternalObjectCreator DEFAULT = new ExternalObjectCreator();

	public static ExternalObjectCreator getDefault() {
		return DEFAULT;
	}

	/** Reads the resource as UTF-8 text. */
	public ExternalObject createExternalObject(int oid, String type, URL resource) throws ExternalObjectException {
		if (resource == null) {
			throw new ExternalObjectException("No resource for external object " + oid);
		}
		try (InputStream in = resource.openStream()) {
			return new ExternalObject(oid, type, resource, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ExternalObjectException("Cannot read external object " + oid + " from " + resource, e);
		}
	}

	public void setShowStatus(ExternalObject eo, boolean show) {
		eo.setShowStatus(show);
	}
}
