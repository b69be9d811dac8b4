// Stand-in for the workbench that loads this plug-in: work run over a project's repository.
package com.ez.mainframe.projects.info;

import com.ez.ezsource.connection.EZSourceConnection;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFRunnable
{
   void run(EZSourceConnection conn, IProgressMonitor monitor);
}
