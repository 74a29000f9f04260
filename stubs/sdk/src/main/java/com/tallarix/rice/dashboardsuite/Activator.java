// Stand-in for the host dashboard plug-in's Activator: gives access to the product tree.
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

public class Activator {

	private static final Activator DEFAULT = new Activator();

	private final ProductTreeManager productTreeManager = new ProductTreeManager();

	public static Activator getDefault() {
		return DEFAULT;
	}

	public ProductTreeManager getProductTreeManager() {
		return productTreeManager;
	}
}
