// Stand-in for the workbench that loads this plug-in: the base of the browser's contexts.
package com.ez.analysisbrowser.actions;

public abstract class AbstractActionContext implements IActionContext
{
   @Override
   public IActionContext getClone()
   {
      return null;
   }
}
