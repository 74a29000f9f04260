/*
 * Drives the plug-in end to end against a local HTTP camera server and the platform's secure
 * storage. The wizard tests open the new-camera wizard without blocking, type into its address
 * Text and port Combo, press Finish, then check the shared product tree root for the frame node
 * and its devices. A message dialog raised during Finish is answered by a runnable that answer()
 * queues on the display beforehand, so it runs inside the dialog's own event loop. Every test
 * shares the static root, and removeFrames empties it after each one, so checks such as
 * getChildren()[0] or a length of 0 see only that test's nodes. Other tests build frames from
 * ConnectionSettings through the element factory and check slot choice, saving and restoring
 * through an XML memento, closing on removal, and the credential store.
 */
package com.tallarix.camera.canon.rice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.camera.canon.device.CanonCameraDevice;
import com.tallarix.camera.canon.device.CanonCameraFrame;
import com.tallarix.camera.canon.device.CanonCameraServerDevice;
import com.tallarix.camera.canon.rice.tree.CameraFrameFactory;
import com.tallarix.camera.canon.rice.tree.CameraFrameTreeObject;
import com.tallarix.camera.canon.rice.wizard.NewCameraWizard;
import com.tallarix.camera.canon.rice.wizard.NewCameraWizardPage;
import com.tallarix.camera.common.device.ISecureCameraStore;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.datasafe.DeviceAutoSaver;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.stubs.camera.CameraStandIn;
import com.tallarix.stubs.host.SecureStorageLauncher;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The host plug-in and the rules it rests on; the wizard tests need a display (xvfb-run). */
class CanonRicePluginTest {

	/**
	 * MODEL is also the hardware name given to the camera server, so it can be compared with what
	 * the device later reports. USER and PASS are that server's digest credentials.
	 */
	private static final String MODEL = "Canon EOS C500 Mark II", USER = "operator", PASS = "secret";

	private static CameraStandIn camera;

	/**
	 * Shared by all tests; removeFrames keeps it empty between them.
	 */
	private static final TreeParent root = Activator.getDefault().getProductTreeManager().getProductTreeRoot();

	@BeforeAll
	static void start() throws Exception {
		SecureStorageLauncher.start(new File("target/secure-storage"));
		// Port 0 lets the server pick a free port; tests read it back with getPort().
		camera = CameraStandIn.start("127.0.0.1", 0, USER, PASS, MODEL);
		// Creates the display on this thread before any shell is built, so later asyncExec and
		// timerExec calls use the same UI thread.
		Display.getDefault();
	}

	@AfterAll
	static void stop() {
		camera.stop();
	}

	@AfterEach
	void removeFrames() {
		for (TreeObject child : root.getChildren()) {
			// Passing true also closes the frame and its cameras, as removedFrameIsClosed checks,
			// so a camera left by one test cannot conflict with the next test's address.
			root.removeChild(child, true);
		}
	}

	/** The wizard's errors keep Finish off; Finish adds the camera, which connects; the same camera again is refused; another joins the frame. */
	@Test
	void wizardAddsCameraThatConnects() throws Exception {
		TestDialog dialog = openWizard();
		assertNull(dialog.page.getErrorMessage());
		assertFalse(dialog.finishEnabled());
		// "8o" contains a letter, so only the port is flagged; "cam@studio" then flags only the
		// address.
		dialog.enter("127.0.0.1", "8o");
		assertEquals("Invalid frame port number.", dialog.page.getErrorMessage());
		assertFalse(dialog.finishEnabled());
		dialog.enter("cam@studio", String.valueOf(camera.getPort()));
		assertEquals("Invalid host name or IP address.", dialog.page.getErrorMessage());
		assertFalse(dialog.finishEnabled());
		dialog.enter("127.0.0.1", String.valueOf(camera.getPort()));
		assertTrue(dialog.finishEnabled());
		dialog.finish();
		// A successful finish closes the dialog, so it has no shell left.
		assertNull(dialog.getShell());

		CameraFrameTreeObject node = (CameraFrameTreeObject) root.getChildren()[0];
		// getDevices() is indexed by slot and slot 0 holds the frame's CanonCameraServerDevice, so
		// the wizard's first camera is at index 1.
		CanonCameraDevice cam = (CanonCameraDevice) node.getCameraFrame().getDevices().get(1);
		assertEquals(MODEL, cam.getConnectionSettings().getSetting("camModel"));
		// The device gets the server's digest credentials through this command; only then can it
		// read camera.model and reach status 0.
		cam.sendCommand(new Command(new ObjectID("cmds.updateAuth"), Map.of("username", USER, "password", PASS), null));
		// Polls for up to about 15 seconds (150 tries, 100 ms apart).
		waitFor(() -> MODEL.equals(cam.getParam("camera.model").getValue(0)) && cam.getStatus() == 0);

		TestDialog again = openWizard();
		again.enter("127.0.0.1", String.valueOf(camera.getPort()));
		// Queued before finish(), because finish() does not return while the error dialog is open.
		List<String> texts = answer("OK");
		again.finish();
		assertTrue(texts.contains("Unable to create connection - conflicts with an existing device."), texts.toString());
		// A refused camera leaves the wizard open for correction.
		assertNotNull(again.getShell());
		again.close();

		TestDialog second = openWizard();
		second.enter("127.0.0.1", "1");
		// No answer is queued: a new address:port raises no dialog, and the camera joins the
		// existing frame node rather than making a second node.
		second.finish();
		assertEquals(List.of(node), List.of(root.getChildren()));
		// A camera added by the wizard gets "address:port" as its node-id and takes the next free
		// slot, 2.
		assertEquals("127.0.0.1:1", ((CanonCameraDevice) node.getCameraFrame().getDevices().get(2)).getConnectionSettings().getSetting("node-id"));
	}

	/**
	 * An address:port that cannot be resolved asks first; "No" keeps the wizard open and adds nothing.
	 * The port is out of range, as an unknown host name would need a DNS lookup.
	 */
	@Test
	void unresolvableConnectionAsksFirst() {
		TestDialog dialog = openWizard();
		dialog.enter("127.0.0.1", "70000");
		List<String> texts = answer("No");
		dialog.finish();
		// Only the start of the message is fixed; the dialog may hold more text.
		assertTrue(texts.stream().anyMatch(t -> t.startsWith("Cannot resolve a connection to 127.0.0.1 on port 70000.")), texts.toString());
		assertNotNull(dialog.getShell());
		dialog.close();
		assertEquals(0, root.getChildren().length);
	}

	/** The modify page shows the camera's settings. */
	@Test
	void modifyPageShowsCameraSettings() {
		// Built outside the tree, so removeFrames will not close it; the test closes it itself at
		// the end.
		CanonCameraFrame frame = new CanonCameraFrame(CanonCameraStoreManager.getCameraStoreManager());
		NewCameraWizardPage page = new NewCameraWizardPage(new CanonCameraDevice(3, frame, settings("page", 8080, "3")));
		Shell shell = new Shell(Display.getDefault());
		page.createControl(shell);
		// With settings("page", 8080, "3") the name is "Cam page". The port comes back as the
		// string "8080", while the slot comes back as the Integer 3.
		assertEquals(List.of("Cam page", "127.0.0.1", "8080", 3),
				List.of(page.getValName(), page.getValIP(), page.getValPort(), page.getValSlot()));
		assertTrue(page.isPageComplete());
		shell.dispose();
		frame.closeGearFrame(0);
	}

	/** The saved frame comes back from the element factory with its cameras in their slots and its name; a null name is skipped. */
	@Test
	void savedFrameIsRestored() throws Exception {
		CameraFrameTreeObject node = (CameraFrameTreeObject) CameraFrameFactory.getDefault().getTreeObject(settings("save", 1, "2"));
		root.addChild(node);
		// The name lives in a persistent param of the slot-0 device, which is why saveState writes
		// it.
		node.getCameraFrame().getDevices().get(0).requestParamChange(new ObjectID("params.frame.name"), 0, "Studio A");
		XMLMemento memento = XMLMemento.createWriteRoot("frame");
		node.saveState(memento);
		StringWriter xml = new StringWriter();
		memento.save(xml);
		// The node is removed before restoring, so everything the restored frame holds must come
		// from the XML text.
		root.removeChild(node, true);

		CameraFrameTreeObject restored = (CameraFrameTreeObject) new CameraFrameFactory()
				.createElement(XMLMemento.createReadRoot(new StringReader(xml.toString())));
		root.addChild(restored);
		assertNotSame(node, restored);
		assertEquals("Studio A", restored.getDisplayName());
		// The camera saved with slot "2" returns at index 2.
		CanonCameraDevice cam = (CanonCameraDevice) restored.getCameraFrame().getDevices().get(2);
		assertEquals("save", cam.getConnectionSettings().getSetting("node-id"));
		assertEquals(CameraFrameFactory.ID, restored.getFactoryId());

		// A null name is written to the write root and read back from it directly, with no XML
		// text in between.
		restored.getCameraFrame().getDevices().get(0).requestParamChange(new ObjectID("params.frame.name"), 0, null);
		XMLMemento unnamed = XMLMemento.createWriteRoot("frame");
		restored.saveState(unnamed);
		root.removeChild(restored, true);
		TreeObject again = (TreeObject) new CameraFrameFactory().createElement(unnamed);
		root.addChild(again);
		// Because the null name was not saved, the restored frame keeps the device's default name.
		assertEquals(CanonCameraServerDevice.DEFAULT_FRAME_NAME, again.getDisplayName());
	}

	/** Removing the frame node closes the frame and its cameras; the next getDefault builds a new frame. */
	@Test
	void removedFrameIsClosed() {
		CameraFrameTreeObject node = (CameraFrameTreeObject) CameraFrameFactory.getDefault().getTreeObject(settings("remove", 1, "1"));
		root.addChild(node);
		Device cam = node.getCameraFrame().getDevices().get(1);
		assertTrue(node.isRemoveEnabled());
		root.removeChild(node, true);
		assertTrue(node.getCameraFrame().isClosed());
		assertTrue(cam.isClosed());
		assertEquals(0, root.getChildren().length);
		// Not added to root, so removeFrames would not close it; close() is called explicitly.
		CameraFrameTreeObject next = CameraFrameTreeObject.getDefault();
		assertNotSame(node, next);
		assertFalse(next.getCameraFrame().isClosed());
		next.close();
	}

	/** Credentials live in secure storage; a change makes the device dirty until the auto-saver's pass; removal erases them. */
	@Test
	void secureStoreKeepsCredentials() throws Exception {
		CameraFrameTreeObject node = (CameraFrameTreeObject) CameraFrameFactory.getDefault().getTreeObject(settings("store", 1, "1"));
		root.addChild(node);
		CanonCameraDevice cam = (CanonCameraDevice) node.getCameraFrame().getDevices().get(1);
		CanonCameraStoreManager manager = CanonCameraStoreManager.getCameraStoreManager();
		ISecureCameraStore store = manager.getCameraStore(cam);
		store.setUsername("op");
		store.setPassword("pw");
		// Changing a credential marks the camera dirty before anything is saved.
		assertTrue(cam.isDirty());
		// The pass must have saved at least this device, which clears its dirty flag.
		assertTrue(DeviceAutoSaver.getInstance().savePass() >= 1);
		assertFalse(cam.isDirty());

		// The store's secure-storage node is named by the settings' node-id, "store".
		String path = "Canon Connection Settings/store";
		// A separate store opened on the same node reads back the values, which shows they reached
		// secure storage and are not only held in the first store.
		ISecureCameraStore fresh = new CanonCameraStore(cam, SecurePreferencesFactory.getDefault().node(path));
		assertEquals(List.of("op", "pw"), List.of(fresh.getUsername(), fresh.getPassword()));
		// A separate manager can erase the node; the shared manager then finds no store and
		// returns false.
		assertTrue(new CanonCameraStoreManager().removeCameraStore(cam));
		assertFalse(SecurePreferencesFactory.getDefault().nodeExists(path));
		assertFalse(manager.removeCameraStore(cam));
	}

	/** addCamera takes the requested slot when free, else the first free one after it; no slot asks for 1. */
	@Test
	void addCameraTakesFirstFreeSlot() {
		CameraFrameTreeObject node = CameraFrameTreeObject.getDefault();
		root.addChild(node);
		List<String> slots = new ArrayList<>();
		// Worked through: a asks for 1 and gets 1; b and c ask for 1 and get 2 and 3; d asks for
		// 5, which is free; e has no slot, so it asks for 1 and gets 4, the first free slot after
		// 1.
		for (String[] cam : new String[][] {{"a", "1"}, {"b", "1"}, {"c", "1"}, {"d", "5"}, {"e", null}}) {
			ConnectionSettings cs = settings(cam[0], 1, cam[1]);
			node.addCamera(cs);
			// addCamera writes the chosen slot back into the same settings object.
			slots.add(cs.getSetting("slot"));
		}
		assertEquals(List.of("1", "2", "3", "5", "4"), slots);
		assertEquals("e", ((CanonCameraDevice) node.getCameraFrame().getDevices().get(4)).getConnectionSettings().getSetting("node-id"));
	}

	/** The page's address and port rules: the message shown and whether Finish is on. */
	@Test
	void wizardAddressAndPortRules() {
		TestDialog dialog = openWizard();
		String[][] cases = { // address, port, message, finish
				{"cam-1.studio_a", "80", null, "true"},
				{"10.0.0.9:8080", "80", null, "true"},
				{"cam..studio", "80", "Invalid host name or IP address.", "false"},
				{"cam.", "80", "Invalid host name or IP address.", "false"},
				{"bad host", "-1", "Invalid frame port number.", "false"},
				{"10.0.0.9", "", null, "false"}};
		for (String[] c : cases) {
			dialog.enter(c[0], c[1]);
			assertEquals(c[2], dialog.page.getErrorMessage(), c[0] + " " + c[1]);
			assertEquals(Boolean.parseBoolean(c[3]), dialog.finishEnabled(), c[0] + " " + c[1]);
		}
		// Spaces around the port number are accepted.
		dialog.enter("10.0.0.9", " 80  ");
		assertTrue(dialog.finishEnabled());
		// Blanking the page's second Text field turns Finish off, so that field is required as
		// well.
		controls(dialog.page, Text.class).get(1).setText("  ");
		assertFalse(dialog.finishEnabled());
		dialog.close();
	}

	private static ConnectionSettings settings(String nodeId, int port, String slot) {
		// Connection settings of type MANUAL, named "Cam " plus the node-id; with a null slot no
		// slot is set, and addCamera chooses one.
		ConnectionSettings cs = new ConnectionSettings("MANUAL");
		cs.setPersistentSetting("node-name", "Cam " + nodeId);
		cs.setPersistentSetting("address", "127.0.0.1");
		cs.setPersistentSetting("port", String.valueOf(port));
		cs.setPersistentSetting("node-id", nodeId);
		if (slot != null) {
			cs.setPersistentSetting("slot", slot);
		}
		return cs;
	}

	private static TestDialog openWizard() {
		TestDialog dialog = new TestDialog(new NewCameraWizard());
		// Returns at once because TestDialog turns off blocking; the current page is then the
		// wizard's first page.
		dialog.open();
		dialog.page = (NewCameraWizardPage) dialog.getCurrentPage();
		return dialog;
	}

	/** Answers the next message dialog with the button of that label; the list gets the dialog's texts. */
	private static List<String> answer(String buttonLabel) {
		List<String> texts = new ArrayList<>();
		Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			// The dialog may not be open yet when the runnable first runs, so it retries every 100
			// ms up to 50 times. If no dialog ever appears it gives up, and the list stays empty,
			// so the caller's assertion fails.
			int tries = 50;
			@Override
			public void run() {
				// A JFace window stores itself as its shell's data, which is how the message
				// dialog's shell is recognised.
				Shell shell = Arrays.stream(display.getShells()).filter(s -> s.getData() instanceof MessageDialog).findFirst().orElse(null);
				if (shell == null) {
					if (--tries > 0) {
						display.timerExec(100, this);
					}
					return;
				}
				controls(shell, Label.class).forEach(l -> texts.add(l.getText()));
				// Mnemonic ampersands are stripped before labels are compared; firing Selection
				// acts like a click, and orElseThrow fails when no button has that label.
				controls(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(buttonLabel))
						.findFirst().orElseThrow().notifyListeners(SWT.Selection, null);
			}
		});
		return texts;
	}

	/** The controls of that type under the composite, in order. */
	private static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth-first: each control is added before the controls inside it, so indexes follow the
		// order in which the controls were created.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite sub) {
				found.addAll(controls(sub, type));
			}
		}
		return found;
	}

	private static <T extends Control> List<T> controls(NewCameraWizardPage page, Class<T> type) {
		return controls((Composite) page.getControl(), type);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition up to 150 times, 100 ms apart; the final assert reports a timeout
		// as a failure.
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The wizard dialog, not blocking, with its Finish button reachable. */
	private static class TestDialog extends WizardDialog {

		NewCameraWizardPage page;

		TestDialog(IWizard wizard) {
			// Null parent shell: the dialog opens as a top-level shell.
			super(null, wizard);
			setBlockOnOpen(false);
		}

		void enter(String address, String port) {
			controls(page, Text.class).get(0).setText(address);
			// The port field is an editable Combo, not a Text.
			controls(page, Combo.class).get(0).setText(port);
		}

		boolean finishEnabled() {
			return getButton(IDialogConstants.FINISH_ID).isEnabled();
		}

		void finish() {
			// finishPressed is protected in WizardDialog; it asks the wizard to finish and closes
			// the dialog only when the wizard agrees.
			finishPressed();
		}
	}
}
