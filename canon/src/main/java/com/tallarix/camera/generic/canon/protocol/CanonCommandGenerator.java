/*
 * Translates one generic camera command into Canon HTTP request URLs. The constructor fills a
 * fixed map from generic OID to command adapter. generateCommands looks up the adapter for the
 * command's OID, asks it for the camera setting names and converted values, and picks a
 * request-builder method by the adapter's command type. Preset-typed adapters go through the
 * preset command generator, which receives the raw command value instead. Each non-empty URL
 * becomes one change request tagged with the OID, and an unmapped OID yields an empty array.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.canon.protocol.CanonCommandType;
import com.tallarix.camera.common.canon.protocol.messagegenerator.ActionCommandAdapter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.BaseCommandAdapter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.CanonRequestBuilder;
import com.tallarix.camera.common.canon.protocol.messagegenerator.ICommandAdapter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.MultiCommandAdapter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.RedBlueGainCommandAdapter;
import com.tallarix.camera.common.canon.protocol.messagegenerator.VelocityCommandAdapter;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.drivers.CanonCameraParamChangeRequest;
import com.tallarix.camera.generic.canon.device.drivers.CanonHttpCommandSender;
import com.tallarix.camera.generic.canon.protocol.commandadapter.PanTiltVelocityCommandAdapter;
import com.tallarix.camera.generic.canon.protocol.commandadapter.PresetCommandAdapter;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Protocol logic for Command generation from Canonxc protocol.
 * 
 *
 */
public class CanonCommandGenerator implements ICanonMessageGenerator {
    /**
     * Keyed by generic OID string and filled only by populateMap during construction; a HashMap
     * has no synchronization of its own.
     */
    private final Map<String, ICommandAdapter> adapterMap = new HashMap<>();
    private final CanonHttpCommandSender commandSender;
    private final CanonRequestBuilder requestBuilder;
    private final PresetCommandGenerator presetCommandGenerator;

    /**
     * Constructor
     * 
     * @param commandSender Command sender that will receive the requests translated by this class
     */
    public CanonCommandGenerator(CanonHttpCommandSender commandSender) {
        // Must be assigned before populateMap runs, because the pan/tilt velocity entry calls
        // commandSender.getCameraModel(); a null sender makes construction throw a
        // NullPointerException there.
        this.commandSender = commandSender;
        requestBuilder = CanonRequestBuilder.getInstance();
        // The preset generator shares the same request builder instance as the other command
        // types.
        presetCommandGenerator = new PresetCommandGenerator(requestBuilder);
        // populateMap is protected and called from the constructor, so an override in a subclass
        // runs before that subclass's own fields are initialized.
        populateMap();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CanonCameraParamChangeRequest[] generateCommands(GenericCameraCommand command)
            throws MessageHandlerException {
        // The single command is wrapped in an array so the loop below produces at most one request
        // per call.
        GenericCameraCommand[] commandsToRequest = {command};
        LinkedList<CanonCameraParamChangeRequest> reqList = new LinkedList<>();

        for (GenericCameraCommand cmd : commandsToRequest) {
            // An OID with no adapter is skipped silently, giving an empty result rather than an
            // exception.
            ICommandAdapter adapter = adapterMap.get(cmd.getOidString());
            if (adapter != null) {
                String[] camSettings = adapter.getCamSettings();
                // Values are converted before the command type is checked; the Preset branch
                // computes them but passes cmd.getValue() instead.
                Object[] apiValues = adapter.getApiValues(cmd.getValue());

                String cmdUrl;
                switch (adapter.getCommandType()) {
                    case Control:
                        cmdUrl = requestBuilder.getControlUrl(camSettings, apiValues);
                        break;
                        
                    case Menu:
                        cmdUrl = requestBuilder.getMenuUrl(camSettings, apiValues);
                        break;

                    case Standby:
                        // Only the first converted value is used, and it must be a String or the
                        // cast throws ClassCastException.
                        cmdUrl = requestBuilder.getStandbyUrl((String) apiValues[0]);
                        break;

                    case Preset:
                        // The cast relies on every Preset-typed adapter in the map being a
                        // PresetCommandAdapter.
                        cmdUrl = presetCommandGenerator
                                .buildPresetCommandString((PresetCommandAdapter) adapter,
                                        cmd.getValue());
                        break;

                    // Any other command type yields an empty URL, which the check below turns into
                    // no request.
                    default:
                        cmdUrl = "";
                        break;
                }

                // Also drops any empty URL returned by the builder methods, so the array only
                // holds requests with something to send.
                if (!cmdUrl.isEmpty()) {
                    CanonCameraParamChangeRequest req =
                            CanonCameraParamChangeRequest.getRequestForCommand(cmd.getOidString(),
                                    cmdUrl);
                    reqList.add(req);
                }
            }
        }

        // The array is sized to the list, so its length is 0 or 1.
        return reqList.toArray(new CanonCameraParamChangeRequest[reqList.size()]);
    }

    /**
     * Populates map of generic camera control OIDs to Canon camera parameter names
     */
    protected void populateMap() {
        // Power uses the Standby type, so its value goes through getStandbyUrl rather than a
        // control URL.
        adapterMap.put("camera.power.on",
                new BaseCommandAdapter("f.standby", CanonCommandType.Standby));

        // Position command
        adapterMap.put("ptzjoystick.pos.pantilt",
                new MultiCommandAdapter(new String[] {"c.1.pan", "c.1.tilt"}));

        // Individual position commands
        adapterMap.put("ptzjoystick.pos.pantilt.pan", new BaseCommandAdapter("c.1.pan"));
        adapterMap.put("ptzjoystick.pos.pantilt.tilt", new BaseCommandAdapter("c.1.tilt"));
        adapterMap.put("ptzjoystick.pos.zoom", new BaseCommandAdapter("c.1.zoom"));
        adapterMap.put("ptzjoystick.pos.focus", new BaseCommandAdapter("c.1.focus.value"));

        // Velocity Commands
        adapterMap.put("ptzjoystick.vel.pantilt.stop",
                new ActionCommandAdapter(CanonCommandType.Control, "stop", new String[] {"c.1.pan", "c.1.tilt"}));
        // Home is a control action that sends the fixed value 0 to both the pan and tilt settings.
        adapterMap.put("ptzjoystick.pos.pantilt.home", new ActionCommandAdapter(
                CanonCommandType.Control, 0, new String[] {"c.1.pan", "c.1.tilt"}));
        // The method reference evaluates getCameraModel() once here, binding this adapter to that
        // model object; the offset itself is read whenever the adapter calls it.
        adapterMap.put("ptzjoystick.vel.pantilt",
                new PanTiltVelocityCommandAdapter(commandSender.getCameraModel()::getPanTiltSpeedOffset));
        // The two strings are the direction names handed to the adapter, written to the
        // speed/direction setting alongside the zoom setting.
        adapterMap.put("ptzjoystick.vel.zoom",
                new VelocityCommandAdapter("c.1.zoom", "c.1.zoom.speed.dir", "tele", "wide"));
        adapterMap.put("ptzjoystick.vel.focus",
                new VelocityCommandAdapter("c.1.focus.action", "c.1.focus.speed", "near", "far"));
        adapterMap.put("ptzjoystick.focus.speed", new BaseCommandAdapter("c.1.focus.speed"));

        // Exposure related commands
        adapterMap.put("paintbox.shooting.mode", new BaseCommandAdapter("c.1.shooting"));
        adapterMap.put("paintbox.autoexposure.mode", new BaseCommandAdapter("c.1.exp"));
        adapterMap.put("paintbox.whitebalance.mode", new BaseCommandAdapter("c.1.wb"));
        adapterMap.put("paintbox.whitebalance.color.slider", new BaseCommandAdapter("c.1.wb.kelvin"));
        // Red and blue gains are sent together as one packed camera value built with the bit count
        // and mask from CanonXcProtocolAdapter; the separate red and blue OIDs have no entry in
        // this map, so commands for them yield no request.
        adapterMap.put("paintbox.whitebalance.gain.combined", new RedBlueGainCommandAdapter("c.1.wb.value", CanonXcProtocolAdapter.WB_GAIN_BITS, CanonXcProtocolAdapter.WB_GAIN_MASK ));
        adapterMap.put("paintbox.whitebalance.onepush.trigger", new BaseCommandAdapter("c.1.wb.action"));
        adapterMap.put("paintbox.mastergain", new BaseCommandAdapter("c.1.me.gain"));
        adapterMap.put("paintbox.mastergain.auto_on", new BaseCommandAdapter("c.1.me.gain.mode"));
        adapterMap.put("paintbox.shutter.mode", new BaseCommandAdapter("c.1.me.shutter.mode"));
        adapterMap.put("paintbox.shutter.preset", new BaseCommandAdapter("c.1.me.shutter"));
        adapterMap.put("paintbox.nd_filter", new BaseCommandAdapter("c.1.nd.filter"));
        adapterMap.put("paintbox.backlight.on", new BaseCommandAdapter("c.1.me.photometry"));
        adapterMap.put("paintbox.iris.control.fval", new BaseCommandAdapter("c.1.me.iris"));
        adapterMap.put("paintbox.iris.control", new BaseCommandAdapter("c.1.me.diaphragm"));
        adapterMap.put("paintbox.iris.auto_on", new BaseCommandAdapter("c.1.me.diaphragm.mode"));
        adapterMap.put("camera.flicker.on", new BaseCommandAdapter("c.1.ae.flickerreduct"));

        // Focus commands
        adapterMap.put("ptzjoystick.focus.auto_on", new BaseCommandAdapter("c.1.focus"));
        // Auto focus on/off and focus mode map to different camera settings, c.1.focus and
        // c.1.focus.auto.
        adapterMap.put("ptzjoystick.focus.mode", new BaseCommandAdapter("c.1.focus.auto"));
        adapterMap.put("ptzjoystick.focus.onepush.trigger", new ActionCommandAdapter(
                CanonCommandType.Control, "one_shot", new String[] {"c.1.focus.action"}));
        adapterMap.put("ptzjoystick.focus.smart_af", new BaseCommandAdapter("c.1.focus.detect"));
        adapterMap.put("ptzjoystick.focus.frame", new BaseCommandAdapter("c.1.focus.frame.1"));

        // Preset commands
        adapterMap.put("camera.preset.cut",
                new PresetCommandAdapter("p", CanonCommandType.Control));
        // Same "p" setting as cut and reset; the three entries differ only in the adapter's
        // constructor arguments.
        adapterMap.put("camera.preset.set", new PresetCommandAdapter("p"));
        adapterMap.put("camera.preset.reset", new PresetCommandAdapter("p", true));

        // Digital Zoom
        adapterMap.put("ptzjoystick.dzoom.on", new BaseCommandAdapter("c.1.zoom.mode"));
        // Both digital zoom OIDs write the same camera setting, c.1.zoom.mode.
        adapterMap.put("ptzjoystick.dzoom.mode", new BaseCommandAdapter("c.1.zoom.mode"));

        // Tally light
        adapterMap.put("camera.tally.on", new BaseCommandAdapter("f.tally"));
        // CanonTallyManager sends camera.tally.on first and camera.tally only while the tally is
        // on, so these two entries are used in that order.
        adapterMap.put("camera.tally", new BaseCommandAdapter("f.tally.mode"));

        // Menu controls
        adapterMap.put("onscreen.menu.on",
                new BaseCommandAdapter("onscreen", CanonCommandType.Menu));
        // Menu navigation sends a fixed action value under "cmd"; the back OID below sends
        // "cancel".
        adapterMap.put("onscreen.menu.up", new ActionCommandAdapter("cmd", "up"));
        adapterMap.put("onscreen.menu.down", new ActionCommandAdapter("cmd", "down"));
        adapterMap.put("onscreen.menu.left", new ActionCommandAdapter("cmd", "left"));
        adapterMap.put("onscreen.menu.right", new ActionCommandAdapter("cmd", "right"));
        adapterMap.put("onscreen.menu.enter", new ActionCommandAdapter("cmd", "enter"));
        adapterMap.put("onscreen.menu.back", new ActionCommandAdapter("cmd", "cancel"));
    }
}
