// Stand-in for the workbench that loads this plug-in: what the browser adapts an analysis to.
package com.ez.analysisbrowser.actions;

import com.ez.workspace.analysis.EZAnalysisType;

public interface IActionDescriptor
{
   String getId();

   EZAnalysisType getAnalysisType();

   IAction getAction();

   IResultViewer getResultViewer();

   boolean isEmbedded();

   void nameHint(String hint);
}
