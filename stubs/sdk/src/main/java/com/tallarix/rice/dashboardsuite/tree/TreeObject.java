// Stand-in for the host's product tree node.
package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.core.runtime.IAdaptable;

public class TreeObject implements IAdaptable {

	private final String name;
	private volatile TreeParent parent;

	public TreeObject(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public TreeParent getParent() {
		return parent;
	}

	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public void dispose() {
	}

	/** Removes this node from its parent without disposing it; does nothing once removed. */
	public void fireClosed(TreeObject source) {
		TreeParent p = parent;
		if (p != null) {
			p.removeChild(this, false);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(this) ? adapter.cast(this) : null;
	}
}
