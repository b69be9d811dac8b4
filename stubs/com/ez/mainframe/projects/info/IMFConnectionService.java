// Stand-in for the workbench that loads this plug-in: gives the handler of a project's repository.
package com.ez.mainframe.projects.info;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFConnectionService
{
   IMFProjectHandler getProjectHandler(String projectName, IProgressMonitor monitor);
}
