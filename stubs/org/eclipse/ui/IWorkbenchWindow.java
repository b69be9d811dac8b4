// Stand-in for the workbench that loads this plug-in: a workbench window.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

public interface IWorkbenchWindow
{
   IWorkbenchPage getActivePage();

   Shell getShell();
}
