// Stand-in for the workbench that loads this plug-in: the input filter of analyses that take
// mainframe projects.
package com.ez.mainframe.filters;

import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.workspace.analysis.EZInputFilter;

import java.util.Collection;

public abstract class MultipleMainframeProjectFilter extends EZInputFilter
{
   public abstract boolean checkProjectCount(Collection inputs);

   /**
    * The number of inputs that are project inputs.
    */
   protected int countProjects(Collection inputs)
   {
      int count = 0;
      for (Object input : inputs) {
         if (input instanceof EZSourceProjectInputType) {
            count++;
         }
      }
      return count;
   }
}
