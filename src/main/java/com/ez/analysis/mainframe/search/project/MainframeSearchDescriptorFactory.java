/*
 * Adapts a MainframeSearchInFilesAnalysis into a new MainframeSearchDescriptor on each
 * IActionDescriptor request, returns null for other adapter types, and fails with a cast error for
 * any other adaptable object.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysisbrowser.actions.IActionDescriptor;

import org.eclipse.core.runtime.IAdapterFactory;

public class MainframeSearchDescriptorFactory implements IAdapterFactory
{
   @Override
   public Object getAdapter(Object adaptableObject, Class adapterType)
   {
      if (adapterType == IActionDescriptor.class) {
         return new MainframeSearchDescriptor((MainframeSearchInFilesAnalysis) adaptableObject);
      }
      return null;
   }

   @Override
   public Class[] getAdapterList()
   {
      return new Class[] { IActionDescriptor.class };
   }
}
