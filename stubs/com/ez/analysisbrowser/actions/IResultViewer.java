// Stand-in for the workbench that loads this plug-in: the view of an action's results.
package com.ez.analysisbrowser.actions;

import org.eclipse.swt.widgets.Composite;

public interface IResultViewer
{
   Composite create(Composite parent, IAction action, IActionManager manager);
}
