// Stand-in for the workbench that loads this plug-in: the remote-development hook; it has no
// remote paths.
package com.ez.mainframe.gui.rdz;

public class HookUtils
{
   public static boolean isRdzAdditionsAvailable()
   {
      return false;
   }

   public static boolean isValitRemotePath(String path)
   {
      return false;
   }
}
