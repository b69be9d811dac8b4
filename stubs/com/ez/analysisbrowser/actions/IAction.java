// Stand-in for the workbench that loads this plug-in: an action of the analysis browser.
package com.ez.analysisbrowser.actions;

import com.ez.workspace.analysis.audit.IAudit;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IAction
{
   boolean canHandle(IActionContext context);

   void setInputContext(IActionContext context);

   IActionContext getOutputContext();

   void execute(IProgressMonitor monitor);

   default boolean isAuditable()
   {
      return this instanceof IAudit;
   }
}
