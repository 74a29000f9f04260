package com.tallarix.camera.generic.visca.device.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.tallarix.camera.common.device.ICameraStore;
import com.tallarix.camera.common.device.ISecureCameraStore;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraDevice;
import com.tallarix.camera.generic.canon.device.CanonHttpCameraFactory;
import com.tallarix.camera.generic.canon.device.model.CanonHttpAxisManager;
import com.tallarix.camera.generic.canon.device.model.CanonShot;
import com.tallarix.camera.generic.canon.protocol.CanonXcProtocolAdapter;
import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.rice.tree.DefaultFrameWrapper;
import com.tallarix.stubs.camera.CameraStandIn;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Camera control through the axis manager, tally manager and shots, against the camera stand-in,
 * with an N500 device built and started as the program does.
 */
class CameraControlTest {

    private static final String USER = "operator";
    private static final String PASS = "secret";

    private CameraStandIn cam;
    private CanonHttpCameraDevice dev;
    private GenericCameraFrame frame;
    /**
     * Copy-on-write, because records can be added while a test streams over the list in an await
     * condition.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * start raises this logger to ALL and attaches handler. stop detaches the handler and resets
     * the level with setLevel(null), so the logger inherits its parent's level again.
     */
    private final Logger jul = Logger.getLogger("com.tallarix.camera.generic.canon.device.CanonN500HttpCameraDevice");
    /**
     * Keeps only each record's message text, which the preset test searches for the refused
     * recall.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord r) { log.add(r.getMessage()); }
        public void flush() { }
        public void close() { }
    };

    /** Camera stand-in and a started N500 device connected to it. */
    private void start() throws Exception {
        cam = CameraStandIn.start("127.0.0.1", 0, USER, PASS, "Canon CR-N500");
        ConnectionSettings cs = new ConnectionSettings("canon");
        cs.setPersistentSetting("address", "127.0.0.1");
        cs.setPersistentSetting("port", String.valueOf(cam.getPort()));
        // Credentials in memory, in place of the host's secure storage
        ISecureCameraStore store = (ISecureCameraStore) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISecureCameraStore.class}, (p, m, a) -> switch (m.getName()) {
                    case "getUsername" -> USER;
                    case "getPassword" -> PASS;
                    // hashCode and equals answer by identity, so the proxy works as a key or
                    // member in hash-based collections.
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> p == a[0];
                    // Every other method returns true when its return type is primitive boolean,
                    // because a proxy handler returning null there would fail on unboxing; object
                    // return types get null.
                    default -> m.getReturnType() == boolean.class ? (Object) true : null;
                });
        // The override hands the same proxy store to every device of this frame.
        frame = new GenericCameraFrame("Canon cameras") {
            @Override
            public ICameraStore getDeviceStore(GenericCameraDevice device) {
                return store;
            }
        };
        // The factory builds the device for type key "CR-N500_xc" in slot 1; the cast fails with
        // ClassCastException if it returns another device type.
        dev = (CanonHttpCameraDevice) new CanonHttpCameraFactory().createCamera("CR-N500_xc", 1, frame, cs);
        // The handler is attached before the frame is wrapped, so messages logged from that step
        // onward are caught.
        jul.setLevel(Level.ALL);
        jul.addHandler(handler);
        new DefaultFrameWrapper(frame, false);
        // Ready only when both the model name has been read and the iris f-value constraint
        // reports its 1600 maximum, so no test races the device's initial read.
        await("connected", () -> "Canon CR-N500".equals(value("camera.model"))
                && ((ConstraintNumberRange) dev.getParam("paintbox.iris.control.fval").getConstraint()).getMaxval().intValue() == 1600);
    }

    @AfterEach
    void stop() {
        jul.removeHandler(handler);
        jul.setLevel(null);
        // frame stays null when a test never called start, as in
        // gatewayTranslatorMapConvertsBothWays, so only the handler cleanup runs then.
        if (frame != null) {
            frame.closeGearFrame(0);
            cam.stop();
        }
    }

    /**
     * Checks the condition, then checks the deadline, then sleeps 50 ms. The test fails once more
     * than 15000 ms have passed with the condition still false.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Reads index 0, the only index these tests set.
     */
    private Object value(String oid) {
        return dev.getParam(oid).getValue(0);
    }

    private int camInt(String name) {
        return Integer.parseInt(cam.get(name));
    }

    /**
     * OIDUtils.getFrom turns the dotted name into the OID that requestParamChange takes; the index
     * is 0, as in value.
     */
    private void set(String oid, Object value) throws ParameterEncodingException {
        dev.requestParamChange(OIDUtils.getFrom(oid), 0, value);
    }

    /** Sets a param and waits until the camera and then the param hold the value. */
    private void change(String oid, Object value, String camName) throws Exception {
        set(oid, value);
        await(camName + "=" + value, () -> String.valueOf(value).equals(cam.get(camName))
                && String.valueOf(value).equals(String.valueOf(value(oid))));
    }

    /** Fires a trigger param and waits until the camera setting holds the expected value. */
    private void trigger(String oid, String camName, String expected) throws Exception {
        // Only the camera setting is checked afterward; the trigger param's own value is not read.
        writable(oid);
        set(oid, 1);
        await(camName + "=" + expected, () -> expected.equals(cam.get(camName)));
    }

    /** The mode change that makes a param writable may still be on its way from the camera. */
    private void writable(String oid) throws InterruptedException {
        await(oid + " writable", () -> dev.getParam(oid).getAccess() == 1);
    }

    /**
     * A setting counts as still once two reads taken 300 ms apart agree, so each poll lasts at
     * least 300 ms.
     */
    private void awaitStill(String camName) throws InterruptedException {
        await(camName + " still", () -> {
            String before = cam.get(camName);
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                // Catching the interrupt clears its flag, so this poll just returns false and
                // await keeps polling until its own deadline.
                return false;
            }
            return before.equals(cam.get(camName));
        });
    }

    @Test
    void panTiltZoomFocusVelocityPositionsHomeAndStop() throws Exception {
        start();
        set("camera.joystick.invert.horizontal", 1);
        set("ptzjoystick.vel.pan", 5);
        // Inverted: left, at the speed plus the camera's minimum speed 1; the param keeps 5
        await("pan left", () -> "6".equals(cam.get("c.1.pan.speed.dir")) && camInt("c.1.pan") < 0);
        assertEquals(5, value("ptzjoystick.vel.pan"));
        set("ptzjoystick.vel.pantilt.stop", 1);
        // Stop is a separate trigger param; waiting for a still pan keeps leftover pan motion out
        // of the zoom and focus checks.
        awaitStill("c.1.pan");

        set("ptzjoystick.vel.zoom", 3);
        set("ptzjoystick.vel.focus", -2);
        // Zoom and focus run at the same time and are polled in one condition: zoom must rise
        // above 0 and the focus value must fall below 2000.
        await("zoom tele, focus far", () -> camInt("c.1.zoom") > 0 && camInt("c.1.focus.value") < 2000);
        set("ptzjoystick.vel.zoom", 0);
        set("ptzjoystick.vel.focus", 0);
        // Both axes are confirmed still before absolute positions are sent, so leftover velocity
        // motion is not mixed into the position checks.
        awaitStill("c.1.zoom");
        awaitStill("c.1.focus.value");

        change("ptzjoystick.pos.zoom", 8000, "c.1.zoom");
        change("ptzjoystick.pos.focus", 1500, "c.1.focus.value");
        change("ptzjoystick.pos.pantilt.pan", 1000, "c.1.pan");
        change("ptzjoystick.pos.pantilt.tilt", 500, "c.1.tilt");
        set("ptzjoystick.pos.pantilt.home", 1);
        await("home", () -> camInt("c.1.pan") == 0 && camInt("c.1.tilt") == 0);
    }

    @Test
    void exposureAndColour() throws Exception {
        start();
        // Shooting and exposure modes go to manual first, because the gain, iris and shutter steps
        // below need their params writable, which trigger waits for.
        change("paintbox.shooting.mode", "manual", "c.1.shooting");
        change("paintbox.autoexposure.mode", "manual", "c.1.exp");
        change("paintbox.nd_filter", 400, "c.1.nd.filter");
        change("paintbox.backlight.on", "on", "c.1.me.photometry");
        change("camera.flicker.on", "on", "c.1.ae.flickerreduct");
        change("paintbox.mastergain.auto_on", "manual", "c.1.me.gain.mode");
        trigger("paintbox.mastergain.inc", "c.1.me.gain", "30");
        change("paintbox.iris.auto_on", "manual", "c.1.me.diaphragm.mode");
        trigger("paintbox.iris.control.inc", "c.1.me.diaphragm", "400");
        trigger("paintbox.shutter.preset.inc", "c.1.me.shutter", "500");

        // Kelvin mode lets the colour inc step the Kelvin setting. Manual mode then opens the
        // separate red and blue gains.
        change("paintbox.whitebalance.mode", "kelvin", "c.1.wb");
        trigger("paintbox.whitebalance.color.inc", "c.1.wb.kelvin", "6500");
        change("paintbox.whitebalance.mode", "manual", "c.1.wb");
        writable("paintbox.whitebalance.gain.r");
        set("paintbox.whitebalance.gain.r", 600);
        await("red gain", () -> "600-512".equals(cam.get("c.1.wb.value"))
                && Integer.valueOf(CanonXcProtocolAdapter.packCombinedWbGainFromRedBlue(600, 512)).equals(value("paintbox.whitebalance.gain.combined")));
        // The blue inc takes 512 to 513 in the shared string, and the separate blue param then
        // follows.
        trigger("paintbox.whitebalance.gain.b.inc", "c.1.wb.value", "600-513");
        await("blue gain", () -> Integer.valueOf(513).equals(value("paintbox.whitebalance.gain.b")));
        // One-push only in the wb_a/wb_b modes
        assertThrows(ParameterEncodingException.class, () -> set("paintbox.whitebalance.onepush.trigger", 1));
        change("paintbox.whitebalance.mode", "wb_b", "c.1.wb");
        trigger("paintbox.whitebalance.onepush.trigger", "c.1.wb.action", "one_shot_b");

        // Iris velocity moves the iris position until it is zero again
        set("paintbox.vel.iris.control", 100);
        await("iris closing", () -> camInt("c.1.me.iris") > 500);
        set("paintbox.vel.iris.control", 0);
        awaitStill("c.1.me.iris");
        // The iris stopped below 1600 once the velocity was set back to 0, and the velocity param
        // itself reads 0 again.
        assertTrue(camInt("c.1.me.iris") < 1600);
        assertEquals(0, value("paintbox.vel.iris.control"));
    }

    @Test
    void focus() throws Exception {
        start();
        // Focus goes to manual and back to auto, so the auto-focus sub-settings below are changed
        // while focus is automatic.
        change("ptzjoystick.focus.auto_on", "manual", "c.1.focus");
        change("ptzjoystick.focus.auto_on", "auto", "c.1.focus");
        change("ptzjoystick.focus.mode", "afboosted", "c.1.focus.auto");
        trigger("ptzjoystick.focus.onepush.trigger", "c.1.focus.action", "one_shot");
        change("ptzjoystick.focus.smart_af", "faceonly", "c.1.focus.detect");
        change("ptzjoystick.focus.frame", "manual", "c.1.focus.frame.1");
        // isFocusAuto is a static rule on the camera's focus string: "auto" counts as automatic
        // and "off" does not.
        assertTrue(CanonXcProtocolAdapter.isFocusAuto("auto"));
        assertFalse(CanonXcProtocolAdapter.isFocusAuto("off"));
    }

    @Test
    void presetRecallStoreAndDelete() throws Exception {
        start();
        // Preset 3 is stored at zoom 1000, the zoom moves to 5000, and preset 3 is then cut. A
        // zoom back at 1000 and camera.preset.active reading 3 show the recall and the device's
        // tracking of it.
        change("ptzjoystick.pos.zoom", 1000, "c.1.zoom");
        set("camera.preset.set", 3);
        change("ptzjoystick.pos.zoom", 5000, "c.1.zoom");
        set("camera.preset.cut", 3);
        await("preset 3 recalled", () -> camInt("c.1.zoom") == 1000 && Integer.valueOf(3).equals(value("camera.preset.active")));

        set("camera.preset.reset", 3);
        set("camera.preset.cut", 3);
        // Once reset deletes preset 3, the same cut is refused, and the refusal surfaces only as a
        // log message from the device.
        await("deleted preset refused", () -> log.stream().anyMatch(m -> m.contains("Failed to send message with OID camera.preset.cut")));
    }

    @Test
    void shotStoredAndRecalledSkippingAnOverriddenGroup() throws Exception {
        start();
        // Shot 1 stores zoom 2000 and pan 1000; override.exposure set to 1 marks the exposure
        // group for skipping on recall.
        change("ptzjoystick.pos.zoom", 2000, "c.1.zoom");
        change("ptzjoystick.pos.pantilt.pan", 1000, "c.1.pan");
        set("camera.shot.set", 1);
        set("camera.shot.override.exposure", 1);

        cam.set("c.1.zoom", "6000");
        cam.set("c.1.pan", "-500");
        cam.set("c.1.me.shutter", "1000");
        cam.set("c.1.wb", "manual");
        await("camera moved", () -> "manual".equals(value("paintbox.whitebalance.mode"))
                && Integer.valueOf(6000).equals(value("ptzjoystick.pos.zoom")) && Integer.valueOf(1000).equals(value("paintbox.shutter.preset")));
        set("camera.shot.cut", 1);
        // White balance comes last in a recall; the exposure group before it is skipped
        await("shot recalled", () -> camInt("c.1.zoom") == 2000 && camInt("c.1.pan") == 1000 && "auto".equals(cam.get("c.1.wb")));
        // The shutter still holds the 1000 set after the store, so the exposure group was not
        // recalled.
        assertEquals("1000", cam.get("c.1.me.shutter"));
    }

    @Test
    void hostTallyDrivesTheCameraTally() throws Exception {
        start();
        set("tally.enable", 1);
        set("tally.to.camera", 1);
        set("tally.state", 1);
        // Tally must be enabled and routed to the camera first. State 1 then shows as on/program,
        // 2 as on/preview and 0 as off.
        await("red: on, program", () -> "on".equals(cam.get("f.tally")) && "program".equals(cam.get("f.tally.mode")));
        set("tally.state", 2);
        await("green: on, preview", () -> "on".equals(cam.get("f.tally")) && "preview".equals(cam.get("f.tally.mode")));
        set("tally.state", 0);
        await("neither: off", () -> "off".equals(cam.get("f.tally")));
    }

    @Test
    void gatewayTranslatorMapConvertsBothWays() {
        // No device is needed: the map comes from the adapter singleton, so start is not called
        // and stop skips the frame.
        IGatewayTranslatorMap map = CanonXcProtocolAdapter.getInstance().getViscaGatewayTranslator();
        assertEquals(1100, map.getTranslator("paintbox.iris.control").convertValueForDevice("paintbox.iris.control", 5));
        assertEquals(8, map.getTranslator("paintbox.iris.control").convertValueFromDevice("paintbox.iris.control", 900));
        assertEquals("on", map.getTranslator("camera.tally.on").convertValueForDevice("camera.tally.on", 2));
        assertEquals(3, map.getTranslator("camera.power.on").convertValueFromDevice("camera.power.on", "standby"));
        assertEquals(36, map.getTranslator("ptzjoystick.vel.zoom").convertValueForDevice("ptzjoystick.vel.zoom", 2));
        assertEquals(-4, map.getTranslator("ptzjoystick.vel.focus").convertValueFromDevice("ptzjoystick.vel.focus", -40));
        // Pan 1 and tilt -128 scale by 416; the tilt is clamped to 16 bits
        Object canon = map.getTranslator("ptzjoystick.vel.pantilt").convertValueForDevice("ptzjoystick.vel.pantilt",
                GenericProtocolAdapter.getCombinedVelFromPanTilt(1, -128));
        // Pan is 1 × 416 = 416. Tilt is -128 × 416 = -53248, which is below Short.MIN_VALUE
        // (-32768) and so is clamped to -32768.
        assertEquals(CanonXcProtocolAdapter.packCombinedVelFromPanTilt(416, Short.MIN_VALUE), canon);
        // An OID with no mapping still gets a translator, and it returns the value unchanged.
        assertEquals("x", map.getTranslator("unmapped.oid").convertValueForDevice("unmapped.oid", "x"));
        // The zoom translator called with OID "z" and a string value throws
        // IllegalArgumentException instead of converting.
        assertThrows(IllegalArgumentException.class, () -> map.getTranslator("ptzjoystick.vel.zoom").convertValueForDevice("z", "2"));
    }

    @Test
    void rulesOfTheIncrementClampsShutterModeAndOnePush() throws Exception {
        start();
        // The axis manager is used directly, so its increment and mode rules can be checked
        // without going through params.
        CanonHttpAxisManager axis = (CanonHttpAxisManager) dev.getCameraModel().getAxisManager();
        cam.set("c.1.me.gain", "360");
        cam.set("c.1.wb.value", "1023-0");
        await("top gain, red and blue gains at the ends", () -> Integer.valueOf(360).equals(value("paintbox.mastergain"))
                && Integer.valueOf(1023).equals(value("paintbox.whitebalance.gain.r")));
        // With gain at 360, an up-step stays at 360 and a down-step gives 300. Red at 1023 stays
        // at 1023 going up. Blue at 0 stays at 0 going down and becomes 1 going up.
        assertEquals(360, axis.createParamIncrementCommand("paintbox.mastergain", true).getValue());
        assertEquals(300, axis.createParamIncrementCommand("paintbox.mastergain", false).getValue());
        assertEquals(1023, axis.createParamIncrementCommand("paintbox.whitebalance.gain.r", true).getValue());
        assertEquals(0, axis.createParamIncrementCommand("paintbox.whitebalance.gain.b", false).getValue());
        assertEquals(1, axis.createParamIncrementCommand("paintbox.whitebalance.gain.b", true).getValue());

        // The shutter preset only steps in the speed and slow modes
        cam.set("c.1.me.shutter.mode", "clearscan");
        await("clear scan", () -> "clearscan".equals(value("paintbox.shutter.mode")));
        assertFalse(axis.handleControlCommand(new GenericCameraCommand("paintbox.shutter.preset.inc", 1)));
        cam.set("c.1.me.shutter.mode", "slow");
        await("slow", () -> "slow".equals(value("paintbox.shutter.mode")));
        assertTrue(axis.handleControlCommand(new GenericCameraCommand("paintbox.shutter.preset.inc", 1)));
        await("shutter stepped", () -> "500".equals(cam.get("c.1.me.shutter")));
        // One-push sends nothing outside the wb_a/wb_b modes
        assertFalse(axis.handleControlCommand(new GenericCameraCommand("paintbox.whitebalance.onepush.trigger", 1)));
    }

    @Test
    void rulesOfTheShotCleaning() throws Exception {
        start();
        AllInOneCameraModel model = dev.getCameraModel();
        // The shot is built directly and filled from the live model. What each store keeps depends
        // on the shutter and white balance modes at that moment.
        CanonShot shot = new CanonShot(7);
        // Speed shutter keeps its preset; auto white balance keeps neither gains nor colour
        assertTrue(shot.store(model));
        assertEquals(Shot.ShotState.FULL, shot.getState());
        assertEquals(250, shot.getValue("paintbox.shutter.preset"));
        assertNull(shot.getValue("paintbox.whitebalance.gain.r"));
        assertNull(shot.getValue("paintbox.whitebalance.color.slider"));

        cam.set("c.1.me.shutter.mode", "angle");
        cam.set("c.1.wb", "manual");
        await("angle, manual", () -> "angle".equals(value("paintbox.shutter.mode")) && "manual".equals(value("paintbox.whitebalance.mode")));
        assertTrue(shot.store(model));
        // A second store with angle shutter drops the preset. Manual white balance keeps the blue
        // gain of 512 but still no colour.
        assertNull(shot.getValue("paintbox.shutter.preset"));
        assertEquals(512, shot.getValue("paintbox.whitebalance.gain.b"));
        assertNull(shot.getValue("paintbox.whitebalance.color.slider"));

        cam.set("c.1.wb", "kelvin");
        await("kelvin", () -> "kelvin".equals(value("paintbox.whitebalance.mode")));
        assertTrue(shot.store(model));
        // In kelvin mode a store keeps the 5600 colour and drops the gains.
        assertNull(shot.getValue("paintbox.whitebalance.gain.r"));
        assertEquals(5600, shot.getValue("paintbox.whitebalance.color.slider"));
    }
}
