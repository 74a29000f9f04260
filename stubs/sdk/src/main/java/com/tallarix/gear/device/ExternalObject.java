// Stand-in for the host SDK's ExternalObject: a device panel (for example a .grid file) read from a URL.
package com.tallarix.gear.device;

import java.net.URL;

public class ExternalObject {

	private final int oid;
	private final String type;
	private final URL source;
	private final String content;
	private volatile boolean showStatus;

	public ExternalObject(int oid, String type, URL source, String content) {
		this.oid = oid;
		this.type = type;
		this.source = source;
		this.content = content;
	}

	public int getOid() {
		return oid;
	}

	public String getType() {
		return type;
	}

	public URL getSource() {
		return source;
	}

	public String getContent() {
		return content;
	}

	public boolean isShowStatus() {
		return showStatus;
	}

	public void setShowStatus(boolean showStatus) {
		this.showStatus = showStatus;
	}
}
