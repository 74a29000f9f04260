// Stand-in for the host's removable tree node interface.
package com.tallarix.rice.dashboardsuite.tree;

public interface IRemovableTreeObject {

	boolean isRemoveEnabled();
}
