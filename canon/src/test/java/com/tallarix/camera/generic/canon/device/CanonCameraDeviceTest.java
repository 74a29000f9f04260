/*
 * Runs the Canon HTTP driver against a CameraStandIn started on the local host for each test. The
 * device helper builds a frame with an in-memory credential store and creates the device through
 * the factory. It routes that device class's log messages into the log list, then wraps the frame
 * so the device starts. Tests wait with await for up to 20 seconds for camera or param state. They
 * then count logged messages with logged to check which requests were sent. Each started resource
 * registers a cleanup step, and tearDown runs these steps last-first.
 */
package com.tallarix.camera.generic.canon.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.tallarix.camera.common.device.ICameraStore;
import com.tallarix.camera.common.device.ISecureCameraStore;
import com.tallarix.camera.generic.device.CameraSettingType;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.ExternalObjectException;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.cmd.Command;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.stubs.camera.CameraStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Canon driver against the camera stand-in, each device built and started as the program
 * does: a frame, a device from CanonHttpCameraFactory, started when the host wraps the frame.
 */
class CanonCameraDeviceTest {

    private static final String USER = "operator";
    private static final String PASS = "secret";
    /**
     * A bit of the device status, tested with a mask, so other status bits may be set at the same
     * time.
     */
    private static final int COMMS_BAD_AUTH = 0x400;
    private static final int COMMS_INVALID_CAMERA = 0x2;

    /**
     * Filled in creation order: camera stop, then handler removal, then frame close. tearDown runs
     * them in reverse, so a device's frame closes before its camera stops.
     */
    private final List<Runnable> cleanup = new ArrayList<>();
    /** Messages the devices logged */
    private final List<String> log = new CopyOnWriteArrayList<>();

    /** Credentials kept in memory, in place of the host's secure storage. */
    private static final class MemoryStore implements ISecureCameraStore {
        /**
         * The device writes these through the setters, and the updateAuth test reads them back.
         */
        volatile String user;
        volatile String pass;

        MemoryStore(String user, String pass) {
            this.user = user;
            this.pass = pass;
        }
        public String getUsername() { return user; }
        public String getPassword() { return pass; }
        public void setUsername(String username) { user = username; }
        public void setPassword(String password) { pass = password; }
        /**
         * The methods below only satisfy the interface. save reports success, isDirty reports
         * false, and loadStoreData returns an empty map.
         */
        public void clear() { }
        public boolean save() { return true; }
        public boolean isDirty() { return false; }
        public void erase() { }
        public void close() { }
        public Map<String, Object> loadStoreData(String storeName) { return Map.of(); }
        public void saveStoreData(String storeName, Map<String, Object> data) { }
        public boolean updateStoreData(String storeName, Map<String, Object> data) { return false; }
        public boolean addStoreEntry(String storeName, String entryName, Map<String, Object> entry) { return false; }
        public boolean updateStoreEntry(String storeName, String entryName, Map<String, Object> entry) { return false; }
        public boolean removeStoreEntry(String storeName, String entryName) { return false; }
    }

    /** A frame giving its devices one store. */
    private static final class StoreFrame extends GenericCameraFrame {
        final MemoryStore store;

        StoreFrame(String user, String pass) {
            super("Canon cameras");
            store = new MemoryStore(user, pass);
        }

        @Override
        public ICameraStore getDeviceStore(GenericCameraDevice device) {
            return store;
        }
    }

    private CameraStandIn camera(int port, String hardware) throws IOException {
        // The tests pass port 0 and then read the actual port through getPort. The stop step is
        // registered right away, so a failing test still stops the camera.
        CameraStandIn cam = CameraStandIn.start("127.0.0.1", port, USER, PASS, hardware);
        cleanup.add(cam::stop);
        return cam;
    }

    private CanonHttpCameraDevice device(String model, int port, String user, String pass) {
        ConnectionSettings cs = new ConnectionSettings("canon");
        cs.setPersistentSetting("address", "127.0.0.1");
        cs.setPersistentSetting("port", String.valueOf(port));
        StoreFrame frame = new StoreFrame(user, pass);
        GenericCameraDevice dev = new CanonHttpCameraFactory().createCamera(model, 1, frame, cs);
        // Loggers are shared by name across the JVM. Setting level ALL and turning off parent
        // handlers sends every record of this device class only into log.
        Logger jul = Logger.getLogger(dev.getClass().getName());
        jul.setLevel(Level.ALL);
        jul.setUseParentHandlers(false);
        Handler h = new Handler() {
            // Only the message text is kept, and logged matches against it.
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() { }
            public void close() { }
        };
        jul.addHandler(h);
        // Without removal, the shared logger would keep adding this test's records to lists of
        // later tests.
        cleanup.add(() -> jul.removeHandler(h));
        // The host wraps the frame in its tree, which starts the device
        new DefaultFrameWrapper(frame, false);
        // Registered last, so tearDown closes the frame before it removes the handler and stops
        // the camera.
        cleanup.add(() -> frame.closeGearFrame(0));
        return (CanonHttpCameraDevice) dev;
    }

    @AfterEach
    void tearDown() {
        for (int i = cleanup.size() - 1; i >= 0; i--) {
            cleanup.get(i).run();
        }
    }

    /**
     * Checks the condition every 50 ms. fail throws once 20 seconds have passed, which ends the
     * loop.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private static Object value(Device dev, String oid) {
        return dev.getParam(oid).getValue(0);
    }

    private static void set(Device dev, String oid, Object value) throws Exception {
        // Requests element 0 of the param. The tests then check the result with await or with log
        // counts.
        dev.requestParamChange(OIDUtils.getFrom(oid), 0, value);
    }

    private long logged(String... parts) {
        // Counts the messages that contain every given part. For example, logged("SEND: oid:
        // onscreen.menu.down", "cmd=down") counts only the messages holding both strings.
        return log.stream().filter(m -> List.of(parts).stream().allMatch(m::contains)).count();
    }

    @Test
    void connectsKeepsParamsInStepAndReconnectsAfterLostStream() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N300");
        cam.set("c.1.zoom", "1234");
        cam.set("c.1.zoom.max", "12000");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, PASS);

        // The zoom value and its maximum are set on the camera before the device exists, so both
        // arrive through the device's initial reads.
        await("zoom position", () -> Integer.valueOf(1234).equals(value(dev, "ptzjoystick.pos.zoom")));
        await("zoom range", () -> ((ConstraintNumberRange) dev.getParam("ptzjoystick.pos.zoom").getConstraint())
                .getMaxval().intValue() == 12000);
        ConstraintIntChoice gains = (ConstraintIntChoice) dev.getParam("paintbox.mastergain").getConstraint();
        // The gain choice list is expected to hold 9 entries, with "3 dB" at index 1.
        assertEquals(9, gains.getChoices().length);
        assertEquals("3 dB", gains.getChoices()[1].getName());
        assertEquals(0, dev.getStatus());

        // The new camera reuses the old port. The zoom of 4321 can only reach the same device
        // object if it reconnected by itself after the first camera stopped.
        int port = cam.getPort();
        cam.stop();
        CameraStandIn back = camera(port, "Canon CR-N300");
        back.set("c.1.zoom", "4321");
        await("zoom after reconnect", () -> Integer.valueOf(4321).equals(value(dev, "ptzjoystick.pos.zoom")));
    }

    @Test
    void updateAuthStoresCredentialsAndReconnects() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N300");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, "wrong");
        // Waits for the bad-auth status bit produced by the wrong password.
        await("bad credentials status", () -> (dev.getStatus() & COMMS_BAD_AUTH) != 0);

        List<String> answers = new CopyOnWriteArrayList<>();
        // The blank username is refused with a message. The second command with correct
        // credentials is accepted, and its answer has an empty message.
        dev.sendCommand(new Command(OIDUtils.getFrom("cmds.updateAuth"), Map.<String, Object>of("username", " ", "password", PASS),
                (c, ok, msg) -> answers.add(ok + ":" + msg)));
        dev.sendCommand(new Command(OIDUtils.getFrom("cmds.updateAuth"), Map.<String, Object>of("username", USER, "password", PASS),
                (c, ok, msg) -> answers.add(ok + ":" + msg)));
        // The check comes right after the two sends, so both answers must already be present, in
        // send order.
        assertEquals(List.of("false:No username provided.", "true:"), answers);
        assertEquals(PASS, dev.getStore().getPassword());
        assertEquals(USER, value(dev, "params.setup.username"));

        // Status 0 together with the reported model name shows the device connected again with the
        // new credentials.
        await("reconnected", () -> dev.getStatus() == 0 && "Canon CR-N300".equals(value(dev, "camera.model")));
    }

    @Test
    void powerAndOnScreenMenuReachTheCamera() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N300");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, PASS);
        await("connected", () -> "Canon CR-N300".equals(value(dev, "camera.model")));

        set(dev, "camera.power.on", "standby");
        // Standby must show in three places: the camera's value, the device param, and an inactive
        // camera model.
        await("standby", () -> "standby".equals(cam.get("f.standby")) && "standby".equals(value(dev, "camera.power.on"))
                && !dev.getCameraModel().isActive());
        set(dev, "camera.power.on", "idle");
        await("power on", () -> dev.getCameraModel().isActive());

        set(dev, "onscreen.menu.on", "on");
        await("menu on", () -> "on".equals(cam.get("m.onscreen")));
        set(dev, "onscreen.menu.down", 1);
        set(dev, "onscreen.menu.on", "off");
        await("menu off", () -> "off".equals(cam.get("m.onscreen")));
        // Exactly one down step reached the log with cmd=down, and neither menu change logged a
        // send failure.
        assertEquals(1, logged("SEND: oid: onscreen.menu.down", "cmd=down"));
        assertEquals(0, logged("Failed to send message with OID onscreen.menu"));
    }

    @Test
    void modeChangesSetAccessOfDependentParams() throws Exception {
        // The access values of the dependent params follow the modes set on the camera side,
        // without any request from the device.
        CameraStandIn cam = camera(0, "Canon CR-N500");
        CanonHttpCameraDevice dev = device("CR-N500_xc", cam.getPort(), USER, PASS);
        await("connected", () -> "Canon CR-N500".equals(value(dev, "camera.model")));

        cam.set("c.1.shooting", "manual");
        cam.set("c.1.me.diaphragm.mode", "manual");
        cam.set("c.1.me.gain.mode", "manual");
        cam.set("c.1.wb", "wb_a");
        cam.set("c.1.me.shutter.mode", "clearscan");
        cam.set("c.1.focus", "manual");
        await("manual modes", () -> dev.getParam("paintbox.shutter.preset").getAccess() == 0
                && dev.getParam("paintbox.iris.control").getAccess() == 1
                && dev.getParam("paintbox.whitebalance.mode").getAccess() == 1
                && dev.getParam("paintbox.mastergain.inc").getAccess() == 1
                && dev.getParam("paintbox.whitebalance.onepush.trigger").getAccess() == 1
                && dev.getParam("paintbox.whitebalance.gain.r").getAccess() == 0
                && dev.getParam("ptzjoystick.focus.mode").getAccess() == 0);

        cam.set("c.1.shooting", "fullauto");
        cam.set("c.1.focus.frame.1", "manual");
        // Switching shooting to fullauto and the focus frame to manual changes the access of the
        // white-balance mode, the focus mode and iris auto.
        await("auto shooting, manual focus frame", () -> dev.getParam("paintbox.whitebalance.mode").getAccess() == 0
                && dev.getParam("ptzjoystick.focus.mode").getAccess() == 1
                && dev.getParam("paintbox.iris.auto_on").getAccess() == 0);
    }

    @Test
    void anotherHardwareNameMakesTheDeviceInvalid() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N700");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, PASS);
        // The camera reports CR-N700 while the device was built as CR-N300, which sets the
        // invalid-camera bit.
        await("invalid camera", () -> (dev.getStatus() & COMMS_INVALID_CAMERA) != 0);
        assertFalse(dev.getCameraModel().isActive());
    }

    @Test
    void factoryByModelNameAndPortSetting() {
        GenericCameraFrame frame = new GenericCameraFrame("factory");
        ConnectionSettings cs = new ConnectionSettings("canon");
        CanonHttpCameraFactory factory = new CanonHttpCameraFactory();
        assertInstanceOf(CanonN300HttpCameraDevice.class, factory.createCamera("CR-N300_xc", 1, frame, cs));
        assertInstanceOf(CanonN500HttpCameraDevice.class, factory.createCamera("CR-N500_xc", 2, frame, cs));
        assertInstanceOf(CanonN700HttpCameraDevice.class, factory.createCamera("CR-N700_xc", 3, frame, cs));
        // Model names are matched case-sensitively, so the lowercase name throws.
        assertThrows(IllegalArgumentException.class, () -> factory.createCamera("cr-n300_xc", 4, frame, cs));

        CameraSettingType port = new CanonDeviceSettingsListProvider().getExtraSettings("CR-N300_xc").get(0);
        assertEquals("port", port.getKey());
        // The port validator accepts a string with surrounding spaces. It rejects non-digit text
        // and a non-string value such as the Integer 8080.
        assertTrue(port.getValidator().validate(" 8080 "));
        assertFalse(port.getValidator().validate("80a"));
        assertFalse(port.getValidator().validate(8080));
    }

    @Test
    void externalObjectsReturnTheirPanels() throws Exception {
        GenericCameraFrame frame = new GenericCameraFrame("panels");
        ConnectionSettings cs = new ConnectionSettings("canon");
        GenericCameraDevice n300 = new CanonHttpCameraFactory().createCamera("CR-N300_xc", 1, frame, cs);
        GenericCameraDevice n700 = new CanonHttpCameraFactory().createCamera("CR-N700_xc", 2, frame, cs);
        Map<Integer, String> panels = Map.of(502, "templates/Canon-Paint.grid", 503, "templates/Canon-Config.grid",
                504, "templates/Canon-RecallOptions.grid");
        for (Map.Entry<Integer, String> p : panels.entrySet()) {
            String grid = new String(CanonHttpCameraDevice.class.getResourceAsStream(p.getValue()).readAllBytes(),
                    StandardCharsets.UTF_8);
            // Each panel id from 502 to 504 must return its grid resource text unchanged.
            assertEquals(grid, n300.getExternalObject(p.getKey(), false, false).getContent());
        }
        // 0x1f6 and 0x1f7 are 502 and 503, so the N700 serves the same paint and config panels as
        // the N300.
        assertEquals(n300.getExternalObject(502, false, false).getContent(), n700.getExternalObject(0x1f6, false, false).getContent());
        assertEquals(n300.getExternalObject(503, false, false).getContent(), n700.getExternalObject(0x1f7, false, false).getContent());
        assertTrue(n300.getExternalObject(3, false, false).isShowStatus());
        assertFalse(n300.getExternalObject(3, false, false).getContent().isEmpty());
        // Id 7 is not served, while id 3 returns non-empty content that shows status.
        assertThrows(ExternalObjectException.class, () -> n300.getExternalObject(7, false, false));
    }

    @Test
    void rulesOfTheRangeAndListResponses() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N300");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, PASS);
        await("connected", () -> "Canon CR-N300".equals(value(dev, "camera.model")));

        cam.set("c.1.focus.value.min", "100");
        cam.set("c.1.focus.value.max", "3000");
        await("focus range", () -> focusRange(dev).getMinval().intValue() == 100 && focusRange(dev).getMaxval().intValue() == 3000);
        // A bound that is no number keeps its old value
        cam.set("c.1.focus.value.min", "x");
        cam.set("c.1.focus.value.max", "3500");
        // Waiting on the new max first means the update carrying "x" has already been handled
        // before the min is checked.
        await("focus max", () -> focusRange(dev).getMaxval().intValue() == 3500);
        assertEquals(100, focusRange(dev).getMinval().intValue());

        // A new list replaces the choices and the value is read again
        long reads = logged("SEND: oid: paintbox.mastergain ", "info.cgi");
        cam.set("c.1.me.gain.list", "0,60,120");
        // The new list of three values replaces the choices, and the third is named "12 dB".
        await("gain choices", () -> ((ConstraintIntChoice) dev.getParam("paintbox.mastergain").getConstraint()).getChoices().length == 3);
        assertEquals("12 dB", ((ConstraintIntChoice) dev.getParam("paintbox.mastergain").getConstraint()).getChoices()[2].getName());
        // Exactly one more read is expected. The trailing space after the OID keeps messages for
        // longer OIDs such as paintbox.mastergain.inc out of the count.
        await("gain read again", () -> logged("SEND: oid: paintbox.mastergain ", "info.cgi") == reads + 1);
    }

    private static ConstraintNumberRange focusRange(Device dev) {
        // The cast throws if the focus position param ever holds another kind of constraint.
        return (ConstraintNumberRange) dev.getParam("ptzjoystick.pos.focus").getConstraint();
    }

    @Test
    void rulesOfTheSenderFollowOnInquiriesAndFailures() throws Exception {
        CameraStandIn cam = camera(0, "Canon CR-N300");
        CanonHttpCameraDevice dev = device("CR-N300_xc", cam.getPort(), USER, PASS);
        await("connected", () -> "Canon CR-N300".equals(value(dev, "camera.model")));

        // A completed command is followed by an inquiry of its OID
        set(dev, "ptzjoystick.focus.auto_on", "manual");
        // The control.cgi send and the info.cgi read of the same OID are each logged once.
        await("follow-on inquiry", () -> logged("SEND: oid: ptzjoystick.focus.auto_on", "info.cgi") == 1);
        assertEquals(1, logged("SEND: oid: ptzjoystick.focus.auto_on", "control.cgi"));

        // A command the camera refuses is not sent again, its OID is read back
        set(dev, "paintbox.nd_filter", 5);
        await("read after refusal", () -> logged("SEND: oid: paintbox.nd_filter", "info.cgi") == 1);
        // The refusal is logged once, and the OID is read back once.
        assertEquals(1, logged("Failed to send message with OID paintbox.nd_filter: Parameter value not correct"));

        // So is a command that cannot reach the camera, after one resend
        cam.stop();
        set(dev, "camera.flicker.on", "on");
        // With the camera stopped, the log holds one control.cgi send, one resend-timeout line,
        // and then one read-back.
        await("read after failure", () -> logged("SEND: oid: camera.flicker.on", "info.cgi") == 1);
        assertEquals(1, logged("SEND: oid: camera.flicker.on", "control.cgi"));
        assertEquals(1, logged("OID camera.flicker.on: Timeout declared for resent message"));
    }
}
