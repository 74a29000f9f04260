/*
 * Turns a camera's HTTP query response, given as text rows, into parameter updates on a device.
 * The constructor fills a table that maps camera setting keys to response handlers. It fetches the
 * camera model from the command sender once, for the pan/tilt speed handler's offset setter, so
 * that handler keeps updating that same model object. processResponse parses the rows into an
 * ordered key/value map and drops the timestamp and realtime entries. It then joins each ".max"
 * value with its matching ".min" value and passes every entry that has a registered handler,
 * together with the device, to that handler. Keys without a handler are skipped without notice.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.canon.protocol.CanonNumConverter;
import com.tallarix.camera.common.canon.protocol.CanonOffsetConverter;
import com.tallarix.camera.common.canon.protocol.messageresponse.AxisPosRangeResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.AxisPositionResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.AxisSpeedRangeResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonIntListResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonIntResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonIrisListResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonRangeResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonStrChoiceResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonStrListResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.CanonStrResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.ICanonResponseHandler;
import com.tallarix.camera.common.canon.protocol.messageresponse.RedBlueGainResponseHandler;
import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.generic.canon.device.drivers.CanonHttpCommandSender;
import com.tallarix.camera.generic.canon.protocol.messageresponse.FocusSpeedRangeResponseHandler;
import com.tallarix.camera.generic.canon.protocol.messageresponse.PanTiltSpeedRangeResponseHandler;
import com.tallarix.camera.generic.canon.protocol.messageresponse.PowerMessageResponseHandler;
import com.tallarix.camera.generic.canon.protocol.messageresponse.StrModeEnableResponseHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CanonResponseProcessor
{
   /**
    * Response metadata keys that processResponse removes before looking up handlers; removing a
    * key that is absent has no effect.
    */
   public static final String RESP_TIMESTAMP = "timestamp";
   public static final String RESP_REALTIME = "realtime";

   // Map of query responses
   private HashMap<String, ICanonResponseHandler> respMap = new HashMap<>();
   // Reference to the command sender
   private final CanonHttpCommandSender commandSender;
   
   /**
    * The map is filled once here and never changed afterwards, so every processResponse call uses
    * the same handler set.
    */
   public CanonResponseProcessor(CanonHttpCommandSender commandSender)
   {
      // The field must be assigned before populateQueryRespMap runs, because that method reads the
      // camera model through the sender.
      this.commandSender = commandSender;
      populateQueryRespMap();
   }
   
   /**
    * Processes a response from a query request.
    * 
    * @param device The camera that the data is intended to update with new information.
    * @param data The HTTP response to parse and use to update the camera.
    */
   public void processResponse(IParamUpdateHandler device, String[] data)
   {
      // Entries come out in reverse row order, and for a duplicate key the value from the earliest
      // row is kept (see parseResponse).
      LinkedHashMap<String, String> dataMap = parseResponse(data);
      // The map contains the timestamp and realtime values as part of the HTTP response, remove these as they are not needed
      dataMap.remove(RESP_TIMESTAMP);
      dataMap.remove(RESP_REALTIME);
      
      // Process each response
      Set<Map.Entry<String, String>> entrySet = dataMap.entrySet();
      // entry.setValue below changes a value in place, not the map's structure, so it is allowed
      // while iterating. Any ".min" entries are still visited, but no handler is registered for
      // them, so they are skipped.
      for(Map.Entry<String, String> entry : entrySet)
      {
         // Check that the response processor has a matching handler
         final String camSettingId = entry.getKey();
         // The min lookup sees the whole parsed map, so it works whether the ".min" row came
         // before or after the ".max" row.
         if(CanonXcProtocolAdapter.isMaxRangeSetting(camSettingId))
         {
            // If it is a max range setting, append the min value from the map to the current value
            String camSettingMin = camSettingId.replace(".max", ".min");
            String minValue = dataMap.get(camSettingMin);
            // A missing min still produces a two-part value, so "c.1.zoom.max=100" with no min
            // becomes "100, ".
            if(minValue == null)
               minValue = " ";
            // With "c.1.zoom.max=100" and "c.1.zoom.min=0" the value becomes "100,0", which is the
            // form the range handlers registered on ".max" keys receive.
            entry.setValue(entry.getValue() + "," + minValue);
         }
         ICanonResponseHandler handler = respMap.get(camSettingId);
         if(handler != null)
         {
            // The value is logged after any min has been appended, so range entries appear in
            // "max,min" form.
            device.getLogger().debug(camSettingId + ": " + entry.getValue());
            // The handler gets the map entry itself, with the key and the possibly combined value.
            handler.processResponse(device, entry);
         }
      }

   }
   
   /**
    * Populate the map of query responses
    */
   private void populateQueryRespMap()
   {
      // IMPORTANT: Any integer settings that require ranges use floats to divide the resulting integer (e.g. it needs to be multiplied by 10 to get 1 digit preceding the decimal point)
      String fractionStrFormat = "1/%s";
      
      // =========================================================
      // CAMERA
      // =========================================================
      
      respMap.put("f.standby", new PowerMessageResponseHandler("camera.power.on"));
      
      // =========================================================
      // SYSTEM SOFTWARE AND HARDWARE
      // =========================================================
      
      respMap.put("s.hardware", new CanonStrResponseHandler("camera.model"));
      // Each handler is built with the device parameter name it updates; several keys below write
      // to the same parameter through different handlers.
      respMap.put("s.firmware", new CanonStrResponseHandler("camera.version"));
      
      // =========================================================
      // MOTION
      // =========================================================
      
      // Pan/Tilt range
      CanonNumConverter panTiltDegreeConverter = new CanonNumConverter(CanonXcProtocolAdapter.PAN_TILT_DEGREE_CONVERSION_OPERAND);
      // The position and range handlers each get both a raw parameter and a degree parameter for
      // the same axis.
      respMap.put("c.1.pan", new AxisPositionResponseHandler("ptzjoystick.pos.pantilt.pan", "ptzjoystick.pos.pantilt.deg.pan"));
      // One converter instance, built from the adapter's degree operand, is shared by the pan and
      // tilt range handlers.
      respMap.put("c.1.pan.max", new AxisPosRangeResponseHandler("ptzjoystick.pos.pantilt.pan", "ptzjoystick.pos.pantilt.deg.pan", panTiltDegreeConverter));
      respMap.put("c.1.tilt", new AxisPositionResponseHandler("ptzjoystick.pos.pantilt.tilt", "ptzjoystick.pos.pantilt.deg.tilt"));
      respMap.put("c.1.tilt.max", new AxisPosRangeResponseHandler("ptzjoystick.pos.pantilt.tilt", "ptzjoystick.pos.pantilt.deg.tilt", panTiltDegreeConverter));
      
      //Pan/Tilt Speed
      respMap.put("c.1.pan.speed.max", new PanTiltSpeedRangeResponseHandler("ptzjoystick.vel.pantilt", commandSender.getCameraModel()::setPanTiltSpeedOffset));
      
      // Zoom speed
      respMap.put("c.1.zoom.speed.max", new AxisSpeedRangeResponseHandler("ptzjoystick.zoom.fixed.speed", "ptzjoystick.vel.zoom"));
      
      // Focus speed
      respMap.put("c.1.focus.speed", new CanonIntResponseHandler("ptzjoystick.focus.speed"));
      // Besides the plain focus speed key, this range key feeds three parameters: fixed speed,
      // speed and velocity.
      respMap.put("c.1.focus.speed.max", new FocusSpeedRangeResponseHandler("ptzjoystick.focus.fixed.speed", "ptzjoystick.focus.speed", "ptzjoystick.vel.focus"));
      
      // Zoom
      respMap.put("c.1.zoom", new CanonIntResponseHandler("ptzjoystick.pos.zoom"));
      // Range handlers are registered only on ".max" keys and receive the joined "max,min" value
      // that processResponse builds.
      respMap.put("c.1.zoom.max", new CanonRangeResponseHandler("ptzjoystick.pos.zoom"));
      
      // Focus
      respMap.put("c.1.focus.value", new CanonIntResponseHandler("ptzjoystick.pos.focus"));
      respMap.put("c.1.focus.value.max", new CanonRangeResponseHandler("ptzjoystick.pos.focus"));
      
      // =========================================================
      // EXPOSURE
      // =========================================================
      
      // Shooting Mode
      respMap.put("c.1.shooting", new CanonStrChoiceResponseHandler("paintbox.shooting.mode"));
      // Choice and list keys come in pairs: the plain key updates the current choice, and ".list"
      // updates the options of the same parameter, here using the adapter's name map.
      respMap.put("c.1.shooting.list", new CanonStrListResponseHandler("paintbox.shooting.mode", CanonXcProtocolAdapter.getShootingModeNameMap()));
      
      // Exposure mode
      respMap.put("c.1.exp", new CanonStrChoiceResponseHandler("paintbox.autoexposure.mode"));
      respMap.put("c.1.exp.list", new CanonStrListResponseHandler("paintbox.autoexposure.mode", CanonXcProtocolAdapter.getExposureModeNameMap()));

      // White balance
      respMap.put("c.1.wb", new CanonStrChoiceResponseHandler("paintbox.whitebalance.mode"));
      respMap.put("c.1.wb.list", new CanonStrListResponseHandler("paintbox.whitebalance.mode", CanonXcProtocolAdapter.getWbModeNameMap()));
      respMap.put("c.1.wb.kelvin", new CanonIntResponseHandler("paintbox.whitebalance.color.slider"));
      // The list handler receives the format string together with the parameter for the same
      // slider as the plain kelvin key.
      respMap.put("c.1.wb.kelvin.list", new CanonIntListResponseHandler("paintbox.whitebalance.color.slider", "%sK"));
      // A single response key updates three parameters: the combined gain and the separate red and
      // blue gains.
      respMap.put("c.1.wb.value", new RedBlueGainResponseHandler("paintbox.whitebalance.gain.combined", "paintbox.whitebalance.gain.r", "paintbox.whitebalance.gain.b"));
      
      // Master gain
      respMap.put("c.1.me.gain", new CanonIntResponseHandler("paintbox.mastergain"));
      // The gain list values go through a converter built from the adapter's gain operand and are
      // given the "%s dB" format.
      respMap.put("c.1.me.gain.list", new CanonIntListResponseHandler("paintbox.mastergain", new CanonNumConverter(CanonXcProtocolAdapter.GAIN_CONVERSION_OPERAND), "%s dB"));
      respMap.put("c.1.me.gain.mode", new CanonStrChoiceResponseHandler("paintbox.mastergain.auto_on"));
      // List handlers built without a name map are used for settings where no adapter mapping is
      // supplied.
      respMap.put("c.1.me.gain.mode.list", new CanonStrListResponseHandler("paintbox.mastergain.auto_on"));
      
      // Shutter
      respMap.put("c.1.me.shutter.mode", new CanonStrChoiceResponseHandler("paintbox.shutter.mode"));
      respMap.put("c.1.me.shutter.mode.list", new CanonStrListResponseHandler("paintbox.shutter.mode", CanonXcProtocolAdapter.getShutterModeNameMap()));
      respMap.put("c.1.me.shutter", new CanonIntResponseHandler("paintbox.shutter.preset"));
      // fractionStrFormat is shared with the ND filter list below.
      respMap.put("c.1.me.shutter.list", new CanonIntListResponseHandler("paintbox.shutter.preset", fractionStrFormat));

      // Neutral density
      respMap.put("c.1.nd.filter", new CanonIntResponseHandler("paintbox.nd_filter"));
      // The ND list handler gets a converter, the adapter's ND name map and the fraction format.
      respMap.put("c.1.nd.filter.list", new CanonIntListResponseHandler("paintbox.nd_filter", new CanonNumConverter(CanonXcProtocolAdapter.ND_FILTER_CONVERSION_OPERAND), CanonXcProtocolAdapter.getNdNameMap(), fractionStrFormat));
      
      // Exposure
      respMap.put("c.1.me.photometry", new CanonStrChoiceResponseHandler("paintbox.backlight.on"));
      respMap.put("c.1.me.photometry.list", new CanonStrListResponseHandler("paintbox.backlight.on"));
      
      // Iris
      respMap.put("c.1.me.iris", new CanonIntResponseHandler("paintbox.iris.control.fval"));
      respMap.put("c.1.me.iris.max", new CanonRangeResponseHandler("paintbox.iris.control.fval"));
      // The iris has two keys: "iris" feeds the f-value parameter and "diaphragm" feeds the
      // control parameter.
      respMap.put("c.1.me.diaphragm", new CanonIntResponseHandler("paintbox.iris.control"));
      // The diaphragm list uses its own iris list handler with a converter built from the
      // adapter's iris operand and the adapter's name map.
      respMap.put("c.1.me.diaphragm.list", new CanonIrisListResponseHandler("paintbox.iris.control", new CanonNumConverter(CanonXcProtocolAdapter.IRIS_CONVERSION_OPERAND), CanonXcProtocolAdapter.getIrisNameMap()));
      respMap.put("c.1.me.diaphragm.mode", new CanonStrChoiceResponseHandler("paintbox.iris.auto_on"));
      
      // Autofocus
      respMap.put("c.1.focus", new CanonStrChoiceResponseHandler("ptzjoystick.focus.auto_on"));
      // "c.1.focus" sets the auto-on choice, while "c.1.focus.auto" sets the focus mode.
      respMap.put("c.1.focus.auto", new CanonStrChoiceResponseHandler("ptzjoystick.focus.mode"));
      respMap.put("c.1.focus.auto.list", new CanonStrListResponseHandler("ptzjoystick.focus.mode", CanonXcProtocolAdapter.getFocusModeNameMap()));
      // Autofocus detect
      respMap.put("c.1.focus.detect", new CanonStrChoiceResponseHandler("ptzjoystick.focus.smart_af"));
      respMap.put("c.1.focus.detect.list", new CanonStrListResponseHandler("ptzjoystick.focus.smart_af", CanonXcProtocolAdapter.getFocusTrackingNameMap()));
      // The focus frame list has no name map, so it is built the same way as the flicker and tally
      // lists.
      respMap.put("c.1.focus.frame.1", new CanonStrChoiceResponseHandler("ptzjoystick.focus.frame"));
      respMap.put("c.1.focus.frame.1.list", new CanonStrListResponseHandler("ptzjoystick.focus.frame"));
      
      // Active preset
      respMap.put("p", new CanonIntResponseHandler("camera.preset.active", new CanonOffsetConverter(CanonXcProtocolAdapter.PRESET_ID_OFFSET)));
      // Anti-flicker
      respMap.put("c.1.ae.flickerreduct", new CanonStrChoiceResponseHandler("camera.flicker.on"));
      respMap.put("c.1.ae.flickerreduct.list", new CanonStrListResponseHandler("camera.flicker.on"));
      
      // =========================================================
      // OSD
      // =========================================================
      
      respMap.put("m.onscreen", new CanonStrChoiceResponseHandler("onscreen.menu.on"));

      // =========================================================
      // COMMUNICATION
      // =========================================================
      
      // Tally
      respMap.put("f.tally", new CanonStrChoiceResponseHandler("camera.tally.on"));
      // Tally has two separate pairs: on/off here and the mode below.
      respMap.put("f.tally.list", new CanonStrListResponseHandler("camera.tally.on"));
      respMap.put("f.tally.mode", new CanonStrChoiceResponseHandler("camera.tally"));
      respMap.put("f.tally.mode.list", new CanonStrListResponseHandler("camera.tally"));
      
      // =========================================================
      // MISC
      // =========================================================
      
      // D. Zoom
      respMap.put("c.1.zoom.mode", new StrModeEnableResponseHandler("ptzjoystick.dzoom.mode", "ptzjoystick.dzoom.on", "dzoom"));
      // The zoom mode value itself goes to a handler that sets both the dzoom mode and the dzoom
      // on flag.
      respMap.put("c.1.zoom.mode.list", new CanonStrListResponseHandler("ptzjoystick.dzoom.mode", CanonXcProtocolAdapter.getDzoomModeNameMap()));
   }
   
   /**
    * Splits each row on "=" or "==" and keeps only rows that give exactly two parts. A row with no
    * "=", an empty value or an extra "=" in the value is dropped.
    */
   private LinkedHashMap<String, String> parseResponse(String[] data)
   {
      // Insertion order is kept, so processResponse dispatches entries in the order they are put
      // here.
      LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
      
      // Parse data into map, iterating backwards through the rows
      for(int i = data.length - 1; i >= 0; i--)
      {
         // Because the loop goes backwards, a later put for a key that is already present replaces
         // only its value and not its position. Rows "a=1", "b=2", "a=3" therefore give {a=1,
         // b=2}.
         String row = data[i];
         // Split into each parameter, separated by the '=' or '==' characters
         String[] dataArray = row.split("==?");
         // Trailing empty strings are dropped by split, so "c.1.zoom=" yields one part and is
         // skipped.
         if(dataArray.length == 2)
         {
            // Remove the first ':' from the parameter name
            dataArray[0] = dataArray[0].replaceFirst(":", "");
            // The first colon is removed wherever it appears in the name, so ":c.1.zoom" becomes
            // "c.1.zoom".
            dataMap.put(dataArray[0], dataArray[1]);
         }
      }
      
      return dataMap;
   }
}
