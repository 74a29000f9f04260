// Stand-in for the host's interface of a tree node holding removable nodes (host spelling kept).
package com.tallarix.rice.dashboardsuite.tree;

public interface IRemovableTreeObjectContanier {

	TreeObject[] getRemoveableTreeObjects();
}
