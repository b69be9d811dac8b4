// Stand-in for the workbench that loads this plug-in: resolves a class's messages from the
// "messages" bundle of its package.
package com.ez.mu.utils;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ExternalizeMessages
{
   public interface ResourceBundleBuilder
   {
      ResourceBundle getBundle(String bundlePath);
   }

   protected ExternalizeMessages()
   {
   }

   public static String getString(Class resourceClass, String key, Object[] messageArguments, ResourceBundleBuilder builder)
   {
      String bundlePath = resourceClass.getPackage().getName() + ".messages";
      try {
         String message = builder.getBundle(bundlePath).getString(key);
         return messageArguments == null ? message : MessageFormat.format(message, messageArguments);
      }
      catch (MissingResourceException e) {
         return '!' + key + '!';
      }
   }
}
