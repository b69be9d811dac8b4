// Stand-in for the workbench that loads this plug-in: the analysis browser's manager of a running
// action; it prints each context that it is given.
package com.ez.analysisbrowser.views;

import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.actions.IActionManager;

import java.util.function.Consumer;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;

public class BrowserManager implements IActionManager
{
   private final Consumer<IActionContext> listener;
   private final String secondaryId;
   private ImageRegistry imageRegistry;

   public BrowserManager(String secondaryId, Consumer<IActionContext> listener)
   {
      this.secondaryId = secondaryId;
      this.listener = listener;
   }

   @Override
   public void setCurrentContext(IActionContext context)
   {
      if (context == null) {
         System.out.println("context: none");
      }
      else {
         System.out.println("context: " + context.getId() + " inputs=" + context.getData().get("ANALYSIS_TYPE_INPUTS") + " selection="
            + context.getData().get("selection"));
      }
      listener.accept(context);
   }

   public ImageRegistry getImageRegistry()
   {
      if (imageRegistry == null) {
         imageRegistry = new ImageRegistry(Display.getCurrent());
      }
      return imageRegistry;
   }

   public String getViewSecondaryId()
   {
      return secondaryId;
   }
}
