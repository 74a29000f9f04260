// Stand-in for the host's factory of tree nodes from connection settings.
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

public interface ICSTreeObjectFactory {

	TreeObject getTreeObject(ConnectionSettings connection);
}
