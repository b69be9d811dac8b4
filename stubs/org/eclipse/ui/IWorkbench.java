// Stand-in for the workbench that loads this plug-in: the workbench.
package org.eclipse.ui;

public interface IWorkbench
{
   IWorkbenchWindow[] getWorkbenchWindows();
}
