// Stand-in for the workbench that loads this plug-in: a page of a workbench window.
package org.eclipse.ui;

public interface IWorkbenchPage
{
   /**
    * Opens the view whose id names its class, or returns it when it is open already.
    */
   Object showView(String viewId) throws PartInitException;
}
