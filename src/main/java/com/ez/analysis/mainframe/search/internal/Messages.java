/*
 * Looks up localized strings for this package through the inherited ExternalizeMessages helpers,
 * using a builder that loads bundles with ResourceBundle.getBundle.
 */
package com.ez.analysis.mainframe.search.internal;

import com.ez.mu.utils.ExternalizeMessages;

import java.util.ResourceBundle;

public class Messages extends ExternalizeMessages
{
   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   /**
    * Shared by both getString overloads; getBundle uses the default locale and throws
    * MissingResourceException if the bundle path cannot be found.
    */
   static ResourceBundleBuilder builder = new ResourceBundleBuilder() {
      @Override
      public ResourceBundle getBundle(final String bundlePath)
      {
         return ResourceBundle.getBundle(bundlePath);
      }
   };

   private Messages()
   {
   }

   public static String getString(Class resourceClass, String key)
   {
      // Null arguments mean the message is returned without any substitution.
      return getString(resourceClass, key, null, builder);
   }

   public static String getString(Class resourceClass, String key, Object[] messageArguments)
   {
      return getString(resourceClass, key, messageArguments, builder);
   }
}
