package com.ez.analysis.mainframe.search;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The activator of the plug-in. Images are read from the plug-in's own files, so they load with or
 * without OSGi.
 */
public class Activator extends Plugin
{
   private static Activator plugin;

   public Activator()
   {
      plugin = this;
   }

   public static Activator getDefault()
   {
      return plugin;
   }

   /**
    * Returns the image at the given path inside the plug-in, for example "icons/expanded_16.png".
    */
   public static ImageDescriptor getImageDescriptor(String path)
   {
      return ImageDescriptor.createFromURL(Activator.class.getResource("/" + path));
   }
}
