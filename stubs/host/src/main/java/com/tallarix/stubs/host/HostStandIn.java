/*
 * Stand-in for the host application (an Eclipse RCP broadcast control host). It does the host's part
 * and no more: starts secure storage, reads the plug-in's plugin.xml for the new-wizard and the element
 * factory, keeps the product tree, and takes typed commands as the host's param editor would.
 */
package com.tallarix.stubs.host;

import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.canon.device.CanonDeviceSettingsListProvider;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraFactory;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.rice.tree.DefaultDeviceWrapper;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.XMLMemento;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostStandIn {

    private final Map<String, String> wizards = new LinkedHashMap<>();
    private final Map<String, String> factories = new HashMap<>();
    private final TreeParent root = Activator.getDefault().getProductTreeManager().getProductTreeRoot();

    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "run/host");
        SecureStorageLauncher.start(data);
        // The host log goes to a file in the data folder, away from the command prompt.
        LogManager.getLogManager().reset();
        FileHandler log = new FileHandler(new File(data, "host.log").getPath(), true);
        log.setFormatter(new SimpleFormatter());
        Logger.getLogger("").addHandler(log);
        HostStandIn host = new HostStandIn();
        host.readPluginXml();
        // Nothing here runs an SWT event loop, unlike a workbench. Events and Display.asyncExec
        // work are dispatched only while a blocking WizardDialog is open, and never while the
        // prompt waits for input.
        new Display();
        host.openWizard();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.print("> ");
        for (String line; (line = in.readLine()) != null; System.out.print("> ")) {
            if (line.isBlank())
                continue;
            if (line.trim().equals("quit"))
                break;
            try {
                host.run(line.trim().split("\\s+"));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        SecureStorageLauncher.stop();
        System.exit(0);
    }

    /** The host finds the plug-in's extensions in its plugin.xml. */
    void readPluginXml() throws Exception {
        // The workbench reads extensions through the extension registry, one extension point at a
        // time. This stub parses plugin.xml as plain XML and takes every element named wizard or
        // factory, wherever it sits, so a wizard element of an import or export wizard extension
        // would also be opened as a new-wizard.
        try (InputStream xml = HostStandIn.class.getResourceAsStream("/plugin.xml")) {
            org.w3c.dom.Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
            NodeList list = doc.getElementsByTagName("wizard");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                wizards.put(e.getAttribute("id"), e.getAttribute("class"));
            }
            list = doc.getElementsByTagName("factory");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                factories.put(e.getAttribute("id"), e.getAttribute("class"));
            }
        }
    }

    void openWizard() throws Exception {
        for (String cls : wizards.values()) {
            // The workbench builds the wizard with createExecutableExtension through the plug-in's
            // class loader and passes itself to init. This stub uses Class.forName and passes a
            // null workbench, so a wizard that uses that argument in init gets a
            // NullPointerException here.
            INewWizard wizard = (INewWizard) Class.forName(cls).getDeclaredConstructor().newInstance();
            wizard.init(null, StructuredSelection.EMPTY);
            new WizardDialog(null, wizard).open();
        }
    }

    void run(String[] a) throws Exception {
        switch (a[0]) {
            case "tree" -> printTree(root, "");
            case "new" -> openWizard();
            case "params" -> {
                for (Param<?> p : device(a[1]).getParams())
                    System.out.println(p.getOid() + " = " + p.getValue(0) + "  " + p.getConstraint()
                            + "  access=" + p.getAccess());
            }
            case "set" -> {
                Device d = device(a[1]);
                d.requestParamChange(OIDUtils.getFrom(a[2]), 0, a.length > 3 ? a[3] : "");
                Thread.sleep(500);
                System.out.println(a[2] + " = " + d.getParam(a[2]).getValue(0));
            }
            case "cmd" -> {
                Map<String, Object> args = new LinkedHashMap<>();
                for (int i = 3; i < a.length; i++) {
                    int eq = a[i].indexOf('=');
                    args.put(eq < 0 ? a[i] : a[i].substring(0, eq), eq < 0 ? "" : a[i].substring(eq + 1));
                }
                device(a[1]).sendCommand(new Command(OIDUtils.getFrom(a[2]), args,
                        (c, ok, msg) -> System.out.println("response: " + (ok ? "success" : "failure") + " " + msg)));
            }
            case "panel" -> {
                String text = device(a[1]).getExternalObject(Integer.decode(a[2]), false, false).getContent();
                text.lines().limit(8).forEach(System.out::println);
            }
            case "save" -> {
                XMLMemento mem = XMLMemento.createWriteRoot("workspace");
                for (TreeObject t : root.getChildren()) {
                    if (t instanceof IPersistableElement pe) {
                        XMLMemento child = (XMLMemento) mem.createChild("element");
                        child.putString("factoryId", pe.getFactoryId());
                        pe.saveState(child);
                    }
                }
                try (Writer w = new FileWriter(a[1])) {
                    mem.save(w);
                }
                System.out.println("saved " + a[1]);
            }
            case "restore" -> {
                try (FileReader r = new FileReader(a[1])) {
                    for (var child : XMLMemento.createReadRoot(r).getChildren("element")) {
                        // An unknown factoryId gives a null class name, and Class.forName throws.
                        // The workbench's getElementFactory instead returns null for an id that is
                        // not registered. The exception ends the whole restore at that element.
                        IElementFactory f = (IElementFactory) Class.forName(factories.get(child.getString("factoryId")))
                                .getDeclaredConstructor().newInstance();
                        IAdaptable element = f.createElement(child);
                        if (element instanceof TreeObject t && t.getParent() == null)
                            root.addChild(t);
                    }
                }
                printTree(root, "");
            }
            case "remove" -> {
                DefaultFrameWrapper node = frameNode();
                if (node instanceof IRemovableTreeObject r && r.isRemoveEnabled())
                    root.removeChild(node, true);
                printTree(root, "");
            }
            case "ptz" -> addPtz(a[1], a[2], a[3]);
            default -> System.out.println("commands: tree, new, params SLOT, set SLOT OID VALUE, cmd SLOT OID k=v..., "
                    + "panel SLOT N, save FILE, restore FILE, remove, ptz MODEL ADDRESS PORT, quit");
        }
    }

    /** A PTZ camera through the Canon factory, its port checked first by the Canon settings provider. */
    private void addPtz(String model, String address, String port) {
        for (CameraSettingType s : new CanonDeviceSettingsListProvider().getExtraSettings(model)) {
            if (s.getKey().equals("port") && !s.getValidator().validate(port)) {
                System.out.println("invalid port: " + port);
                return;
            }
        }
        DefaultFrameWrapper node = frameNode();
        GenericCameraFrame frame = (GenericCameraFrame) node.getFrame();
        int slot = 1;
        while (frame.getDevices().get(slot) != null)
            slot++;
        ConnectionSettings cs = new ConnectionSettings("MANUAL");
        cs.setPersistentSetting("address", address);
        cs.setPersistentSetting("port", port);
        cs.setPersistentSetting("node-id", address + ":" + port);
        cs.setPersistentSetting("slot", Integer.toString(slot));
        GenericCameraDevice device = new CanonHttpCameraFactory().createCamera(model, slot, frame, cs);
        node.addChild(new DefaultDeviceWrapper(node, device));
        System.out.println("added " + model + " in slot " + slot);
    }

    private DefaultFrameWrapper frameNode() {
        for (TreeObject t : root.getChildren())
            if (t instanceof DefaultFrameWrapper f)
                return f;
        throw new IllegalStateException("no frame in the product tree: use 'new' first");
    }

    private Device device(String slot) {
        Device d = frameNode().getFrame().getDevices().get(Integer.parseInt(slot));
        if (d == null)
            throw new IllegalArgumentException("no device in slot " + slot);
        return d;
    }

    private void printTree(TreeObject t, String indent) {
        String extra = "";
        if (t instanceof DefaultDeviceWrapper w)
            extra = "  [slot " + w.getDevice().getSlot() + ", comms status 0x" + Integer.toHexString(w.getDevice().getStatus()) + "]";
        System.out.println(indent + t.getDisplayName() + extra);
        if (t instanceof TreeParent p)
            for (TreeObject c : p.getChildren())
                printTree(c, indent + "  ");
    }
}
