/*
 * Builds the request string for a preset command from the setting names and values that a
 * PresetCommandAdapter supplies. Extra preset fields are added to the end of both arrays, and
 * CanonRequestBuilder then turns the pair into the string. A delete command gets one
 * command/delete pair. Any other command gets fields that say which camera settings the preset
 * recalls.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.common.canon.protocol.messagegenerator.CanonRequestBuilder;
import com.tallarix.camera.generic.canon.protocol.commandadapter.PresetCommandAdapter;

public class PresetCommandGenerator
{
   private static final String PRESET_SETTING_ALL = "all";
   private static final String PRESET_SETTING_PTZ = "ptz";
   private static final String PRESET_SETTING_FOCUS = "focus";
   private static final String PRESET_SETTING_EXPOSURE = "exp";
   private static final String PRESET_SETTING_WB = "wb";
   private static final String PRESET_SETTING_CMD = "cmd";
   private static final String PRESET_VAL_ENABLED = "enabled";
   private static final String PRESET_VAL_DISABLED = "disabled";
   private static final String PRESET_VAL_CMD_DELETE = "delete";
   
   /**
    * The builder is supplied from outside and used only to format the final preset request.
    */
   private final CanonRequestBuilder requestBuilder;

   public PresetCommandGenerator(CanonRequestBuilder requestBuilder)
   {
      this.requestBuilder = requestBuilder;
   }

   /**
    * Builds command string to change preset settings, and whether or not those settings are enabled in the recalled preset.
    * 
    * @return The command string.
    */
   public String buildPresetCommandString(PresetCommandAdapter commandAdapter, Object commandValue)
   {
      String[] camSettings = commandAdapter.getCamSettings();
      // The adapter turns the caller's command value into API values that go with its setting
      // names.
      Object[] apiValues = commandAdapter.getApiValues(commandValue);
      boolean isDelete = commandAdapter.isDelete();
      
      String[] settingsToAppend; 
      Object[] valuesToAppend;
      if(isDelete)
      {
         // The delete command requires the delete value to be appended
         settingsToAppend = new String[] {PRESET_SETTING_CMD};
         valuesToAppend = new Object[] {PRESET_VAL_CMD_DELETE};
      }
      else
      {
         // Append which camera settings are recalled with the preset:
         // "all" is disabled, while PTZ, focus, exposure and white balance are enabled.
         settingsToAppend = new String[] {PRESET_SETTING_ALL, PRESET_SETTING_PTZ, PRESET_SETTING_FOCUS, PRESET_SETTING_EXPOSURE, PRESET_SETTING_WB};
         valuesToAppend = new Object[] {PRESET_VAL_DISABLED, PRESET_VAL_ENABLED, PRESET_VAL_ENABLED, PRESET_VAL_ENABLED, PRESET_VAL_ENABLED};
      }
      // Both arrays grow by the same count, one for delete and five otherwise, so the added names
      // and values stay aligned at the end of the arrays.
      camSettings = append(camSettings, settingsToAppend);
      apiValues = append(apiValues, valuesToAppend);
      
      return requestBuilder.getPresetUrl(camSettings, apiValues);
   }

   /**
    * Returns a new array with the source first and the additions after it, leaving both inputs
    * unchanged; two settings plus five additions give a length of seven.
    */
   private String[] append(String[] source, String[] additions)
   {
      String[] result = new String[source.length + additions.length];
      System.arraycopy(source, 0, result, 0, source.length);
      System.arraycopy(additions, 0, result, source.length, additions.length);
      return result;
   }

   /**
    * A separate Object[] version is needed because the value arrays mix types.
    */
   private Object[] append(Object[] source, Object[] additions)
   {
      Object[] result = new Object[source.length + additions.length];
      System.arraycopy(source, 0, result, 0, source.length);
      System.arraycopy(additions, 0, result, source.length, additions.length);
      return result;
   }

}
