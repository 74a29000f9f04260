// Stand-in for the host's product tree node with children.
package com.tallarix.rice.dashboardsuite.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeParent extends TreeObject {

	private final List<TreeObject> children = new ArrayList<>();

	public TreeParent(String name) {
		super(name);
	}

	public void addChild(TreeObject child) {
		synchronized (children) {
			if (!children.contains(child))
				children.add(child);
		}
		child.setParent(this);
	}

	/** Removes the child, clears its parent, then disposes it when asked. */
	public void removeChild(TreeObject child, boolean dispose) {
		boolean removed;
		synchronized (children) {
			removed = children.remove(child);
		}
		if (removed) {
			child.setParent(null);
			if (dispose) {
				child.dispose();
			}
		}
	}

	public TreeObject[] getChildren() {
		synchronized (children) {
			return children.toArray(new TreeObject[0]);
		}
	}

	public boolean hasChildren() {
		synchronized (children) {
			return !children.isEmpty();
		}
	}
}
