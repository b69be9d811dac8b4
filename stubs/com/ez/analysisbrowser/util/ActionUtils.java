// Stand-in for the workbench that loads this plug-in: whether an analysis type takes the inputs
// of a context.
package com.ez.analysisbrowser.util;

import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.EZInputFilter;

import java.util.Collection;

public class ActionUtils
{
   /**
    * True when the context has inputs and the type's filter accepts them all.
    */
   public static boolean canHandle(EZAnalysisType analysisType, EZInputFilter filter, IActionContext context)
   {
      if (context == null) {
         return false;
      }
      Collection<?> inputs = (Collection<?>) context.getData().get("ANALYSIS_TYPE_INPUTS");
      return inputs != null && !inputs.isEmpty() && filter.checkAnalysisAvailability(inputs);
   }
}
