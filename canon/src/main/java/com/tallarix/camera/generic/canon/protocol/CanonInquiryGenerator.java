package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.canon.protocol.messagegenerator.CanonRequestBuilder;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.camera.generic.canon.device.drivers.CanonCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Protocol logic for Inquiry request generation from Canonxc protocol.
 * 
 *
 */
public class CanonInquiryGenerator implements ICanonMessageGenerator {
    private final CanonRequestBuilder requestBuilder;
    /**
     * Maps an OID to the camera parameter names read in one info request; several names are
     * queried together.
     */
    private final HashMap<String, String[]> oidMap;

    /**
     * Constructor
     */
    public CanonInquiryGenerator() {
        oidMap = new HashMap<>();
        requestBuilder = CanonRequestBuilder.getInstance();
        populateMap();
    }

    /**
     * Constructs a streaming status request with a set interval and 1 or more parameters to be
     * retrieved
     * 
     * @param interval Interval between results returned by camera
     * @param streamParams The Canon camera params to be queried via streaming
     * @return The URL query parameters which can be added on to the camera URL
     */
    public String generateStreamRequestUrl(int interval, String... streamParams) {
        return requestBuilder.getStreamingInfoUrl(interval, streamParams);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CanonCameraParamChangeRequest[] generateCommands(GenericCameraCommand command)
            throws MessageHandlerException {
        // Plain inquiries are never marked as polling.
        return generateCommands(command, false);
    }

    /**
     * Generates inquiry requests for the given command.
     * 
     * @param command Command whose OID is to be queried
     * @param isPoll true if the requests are part of polling
     * @return The inquiry requests, empty if the OID is not mapped
     */
    public CanonCameraParamChangeRequest[] generateCommands(GenericCameraCommand command,
            boolean isPoll) throws MessageHandlerException {
        // A single-element array, so each call yields at most one request.
        GenericCameraCommand[] commandsToRequest = {command};
        LinkedList<CanonCameraParamChangeRequest> reqList = new LinkedList<>();

        for (GenericCameraCommand cmd : commandsToRequest) {
            String[] camParam = oidMap.get(cmd.getOidString());
            if (camParam != null) {
                String cmdUrl = requestBuilder.getInfoUrl(camParam);
                // An empty URL adds no request, so the returned array may be empty.
                if (!cmdUrl.isEmpty()) {
                    CanonCameraParamChangeRequest req = CanonCameraParamChangeRequest
                            .getRequestForInquiry(cmd.getOidString(), cmdUrl, isPoll);
                    reqList.add(req);
                }
            }
        }
        return reqList.toArray(new CanonCameraParamChangeRequest[reqList.size()]);
    }

    /**
     * Populates map of generic camera control OIDs to Canon camera parameter names
     */
    protected void populateMap() {
        // Power and version inquiries
        addToMap("camera.power.on", "f.standby");
        addToMap("camera.model", "s.hardware");
        addToMap("camera.version", "s.firmware");

        // Position commands
        addToMap("ptzjoystick.pos.pantilt", "c.1.pan", "c.1.tilt");
        addToMap("ptzjoystick.pos.pantilt.pan", "c.1.pan");
        addToMap("ptzjoystick.pos.pantilt.tilt", "c.1.tilt");
        addToMap("ptzjoystick.pos.zoom", "c.1.zoom");
        addToMap("ptzjoystick.pos.focus", "c.1.focus.value");
        addToMap("ptzjoystick.focus.speed", "c.1.focus.speed");

        // Exposure commands
        addToMap("paintbox.shooting.mode", "c.1.shooting");
        addToMap("paintbox.autoexposure.mode", "c.1.exp");
        addToMap("paintbox.whitebalance.mode", "c.1.wb");
        addToMap("paintbox.whitebalance.color.slider", "c.1.wb.kelvin");
        // Combined red:blue gains in one response
        addToMap("paintbox.whitebalance.gain.combined", "c.1.wb.value");

        // Individual red and blue gains, read from the same camera value
        addToMap("paintbox.whitebalance.gain.r", "c.1.wb.value");
        addToMap("paintbox.whitebalance.gain.b", "c.1.wb.value");

        addToMap("paintbox.mastergain", "c.1.me.gain");
        addToMap("paintbox.mastergain.auto_on", "c.1.me.gain.mode");
        addToMap("paintbox.shutter.mode", "c.1.me.shutter.mode");
        addToMap("paintbox.shutter.preset", "c.1.me.shutter");
        addToMap("paintbox.nd_filter", "c.1.nd.filter");
        addToMap("paintbox.backlight.on", "c.1.me.photometry"); 
        addToMap("paintbox.iris.control.fval", "c.1.me.iris");
        addToMap("paintbox.iris.control", "c.1.me.diaphragm");
        addToMap("paintbox.iris.auto_on", "c.1.me.diaphragm.mode");

        // Focus commands
        addToMap("ptzjoystick.focus.auto_on", "c.1.focus");
        addToMap("ptzjoystick.focus.mode", "c.1.focus.auto");
        addToMap("ptzjoystick.focus.smart_af", "c.1.focus.detect");
        addToMap("ptzjoystick.focus.frame", "c.1.focus.frame.1");

        // Preset commands
        addToMap("camera.preset.active", "p");

        // Other commands
        addToMap("camera.flicker.on", "c.1.ae.flickerreduct");
        // The menu state is read from "m.onscreen", while it is written through a Menu request
        // named "onscreen".
        addToMap("onscreen.menu.on", "m.onscreen");
        addToMap("camera.tally.on", "f.tally");
        addToMap("camera.tally", "f.tally.mode");

        // Digital Zoom
        addToMap("ptzjoystick.dzoom.mode", "c.1.zoom.mode");
        addToMap("ptzjoystick.dzoom.on", "c.1.zoom.mode");
    }

    /**
     * A repeated OID replaces the earlier entry; the varargs array is stored as passed.
     */
    private void addToMap(String oid, String... camParams) {
        oidMap.put(oid, camParams);
    }
}
