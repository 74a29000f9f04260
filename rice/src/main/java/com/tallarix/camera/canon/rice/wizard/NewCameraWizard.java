/*
 * Collects a Canon camera's connection details through one NewCameraWizardPage. On Finish, it
 * turns them into a ConnectionSettings object, and CameraFrameFactory converts that into a tree
 * node added under the product tree root. performFinish first checks the host and port with
 * InetSocketAddress and asks the user to confirm if they cannot be resolved. Finish returns false,
 * which keeps the wizard open, when the user declines that prompt or the factory returns no node.
 */
package com.tallarix.camera.canon.rice.wizard;

import com.tallarix.camera.canon.rice.tree.CameraFrameFactory;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.net.InetSocketAddress;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard that creates a new Canon camera connection.
 */

public class NewCameraWizard extends Wizard implements INewWizard {
	
	private NewCameraWizardPage page;
	private ISelection selection;

//CHECKSTYLE:OFF
	public static final String ID = "com.tallarix.camera.canon.rice.wizard.NewCameraWizard";
//CHECKSTYLE:ON
	/**
	 * Constructor for NewCameraWizard.
	 */
	public NewCameraWizard() {
		super();
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		page = new NewCameraWizardPage(selection);
		addPage(page);
	}

	/**
	 * Stores the workbench selection for the wizard page.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
	}
	
	/**
	 * Called when the 'Finish' button is pressed. Checks that the address
	 * resolves and adds the new camera to the product tree.
	 */

	@Override
	public boolean performFinish() {
		boolean connectable=false;
		try
		{
			// The InetSocketAddress constructor tries to resolve the host. A port that parseInt
			// rejects, such as empty or "8o", or one outside 0 to 65535, such as 70000, throws and
			// leaves connectable false.
			InetSocketAddress sock = new InetSocketAddress(page.getValIP(), Integer.parseInt(page.getValPort()));
			connectable = !sock.isUnresolved();
		}
		catch(Exception e)
		{
			// invalid port: treated as not connectable
		}
		
		if (!connectable)
		{
			// Answering No returns false, so the wizard stays open for the user to correct the
			// address.
			if (!MessageDialog.openQuestion(getShell(), "Warning", "Cannot resolve a connection to " + page.getValIP()+" on port "+page.getValPort()+".\nAre you sure you want to add this frame?"))
				return false;
		}
		
		ConnectionSettings cs = new ConnectionSettings("MANUAL");
		cs.setPersistentSetting("equipmentType", "canon-camera");
		cs.setPersistentSetting("connectionType", "TCP");
		cs.setPersistentSetting("access", "full");
		cs.setPersistentSetting("node-name", page.getValName());
		cs.setPersistentSetting("slot", Integer.toString(page.getValSlot()));
		cs.setPersistentSetting("address", page.getValIP());
		cs.setPersistentSetting("node-id", page.getValIP()+":"+page.getValPort());
		cs.setPersistentSetting("port", page.getValPort());
		cs.setTemporarySetting("valid", String.valueOf(true));
		cs.setPersistentSetting("camModel", page.getCameraModel());
		
		TreeObject to = CameraFrameFactory.getDefault().getTreeObject(cs);
		
		// A null node from the factory is reported as a conflict with an existing device, and the
		// wizard stays open.
		if (to != null) {
			Activator.getDefault().getProductTreeManager().getProductTreeRoot().addChild(to);
			return true;
		}
		else
			MessageDialog.openError(getShell(), "Warning", "Unable to create connection - conflicts with an existing device.");
		
		return false;
	}
	
}
