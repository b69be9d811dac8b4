// Stand-in for the workbench that loads this plug-in: the base of the analysis browser's view.
package com.ez.analysisbrowser.views;

import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.workspace.analysis.EZAnalysisType;

public abstract class AbstractScrollableItemsView
{
   public abstract void launch(EZAnalysisType analysisType, IActionContext state);
}
