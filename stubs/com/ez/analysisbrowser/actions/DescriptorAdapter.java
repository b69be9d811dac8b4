// Stand-in for the workbench that loads this plug-in: the base of an action descriptor.
package com.ez.analysisbrowser.actions;

import com.ez.workspace.analysis.EZAnalysisType;

public abstract class DescriptorAdapter implements IActionDescriptor
{
   protected IAction action;
   private final EZAnalysisType analysisType;
   private String name;

   protected DescriptorAdapter(EZAnalysisType analysisType)
   {
      this.analysisType = analysisType;
      this.name = analysisType.getName();
   }

   @Override
   public EZAnalysisType getAnalysisType()
   {
      return analysisType;
   }

   @Override
   public IAction getAction()
   {
      return action;
   }

   public void setName(String name)
   {
      this.name = name;
   }
}
