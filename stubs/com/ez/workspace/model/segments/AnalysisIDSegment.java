// Stand-in for the workbench that loads this plug-in: the id segment of an analysis.
package com.ez.workspace.model.segments;

import com.ez.workspace.analysis.AbstractAnalysis;

public class AnalysisIDSegment
{
   private final AbstractAnalysis analysis;

   public AnalysisIDSegment(AbstractAnalysis analysis)
   {
      this.analysis = analysis;
   }

   @Override
   public String toString()
   {
      return "analysis " + analysis.getClass().getSimpleName();
   }
}
