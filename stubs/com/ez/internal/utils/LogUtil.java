// Stand-in for the workbench that loads this plug-in: prints the errors that the workbench
// would show in a dialog.
package com.ez.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

public class LogUtil
{
   public static void displayErrorMessage(IStatus status, boolean show)
   {
      Throwable cause = status.getException();
      System.err.println("error: " + status.getMessage() + (cause != null ? " (" + cause.getMessage() + ")" : ""));
   }

   public static void displayErrorMessage(Throwable e, String message, String title, Plugin plugin, boolean show)
   {
      System.err.println(title + ": " + message + " (" + e.getMessage() + ")");
   }
}
