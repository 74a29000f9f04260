/*
 * Rebuilds the camera tree from a saved memento and turns connection settings into the shared
 * CameraFrameTreeObject. createElement restores the server parameters first, then passes each
 * saved camera's connection settings to getTreeObject. That method adds the camera when the frame
 * validates it and returns the shared tree object, or returns null otherwise.
 */
package com.tallarix.camera.canon.rice.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class CameraFrameFactory implements ICSTreeObjectFactory, IElementFactory {

	/**
	 * The same value is returned by CameraFrameTreeObject.getFactoryId, so saved state is routed
	 * back to this factory.
	 */
	public final static String ID = "com.tallarix.camera.canon.rice.tree.CameraFrameFactory";
	
	private static CameraFrameFactory single=null;

	public static CameraFrameFactory getDefault() {
		if(single==null) {
			single = new CameraFrameFactory();
		}
		return single;
	}

	@Override
	public IAdaptable createElement(IMemento memento) {

		TreeObject retObject = null;
		
		// Server parameters are restored before any camera is added.
		IMemento server = memento.getChild("server");
		if(server!=null) {
			CameraFrameTreeObject.getDefault().restoreServerState(server);
		}
		for(IMemento child:memento.getChildren("camera")) {
			ConnectionSettingsPersistable csp = new ConnectionSettingsPersistable();
			csp.restoreState(child.getChild("connectionSettings"));
			// Only the last camera's result is kept, so this is null when there are no cameras or
			// when the last one was rejected.
			retObject = getTreeObject(csp.getConnectionSettings());
		}
		return retObject;
	}

	@Override
	public TreeObject getTreeObject(ConnectionSettings connection) {
		CameraFrameTreeObject frameTree = CameraFrameTreeObject.getDefault();
		if(frameTree.getCameraFrame().validateNewDevice(connection)) {
			frameTree.addCamera(connection);
			return frameTree;
		} 
		return null;
	}
}
