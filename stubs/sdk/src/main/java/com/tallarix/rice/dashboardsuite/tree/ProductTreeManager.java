// Stand-in for the host's product tree manager: holds the tree root.
package com.tallarix.rice.dashboardsuite.tree;

public class ProductTreeManager {

	private final TreeParent root = new TreeParent("Product Tree");

	public TreeParent getProductTreeRoot() {
		return root;
	}
}
