// Stand-in for the workbench that loads this plug-in: the browser's side of a running action.
package com.ez.analysisbrowser.actions;

public interface IActionManager
{
   void setCurrentContext(IActionContext context);
}
