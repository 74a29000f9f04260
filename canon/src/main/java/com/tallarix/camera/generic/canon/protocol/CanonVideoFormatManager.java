/*
 * Gives one lazily created, shared CanonVideoFormatManager instance that inherits all behaviour
 * from the generic VideoFormatManager.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.generic.protocol.VideoFormatManager;

public class CanonVideoFormatManager extends VideoFormatManager
{
   private static CanonVideoFormatManager instance;
   
   public static CanonVideoFormatManager getVideoFormatManager()
   {
      if(instance == null)
      {
         instance = new CanonVideoFormatManager();
      }
      return instance;
   }
}
