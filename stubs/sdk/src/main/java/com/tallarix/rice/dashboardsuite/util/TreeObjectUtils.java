// Stand-in for the host's tree helpers.
package com.tallarix.rice.dashboardsuite.util;

import java.util.ArrayList;
import java.util.List;

import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

public final class TreeObjectUtils {

	private TreeObjectUtils() {
	}

	/** The container's children that are removable and have removal enabled. */
	public static TreeObject[] getRemoveableTreeObjects(TreeParent container) {
		List<TreeObject> result = new ArrayList<>();
		for (TreeObject child : container.getChildren()) {
			if (child instanceof IRemovableTreeObject r && r.isRemoveEnabled()) {
				result.add(child);
			}
		}
		return result.toArray(new TreeObject[0]);
	}
}
