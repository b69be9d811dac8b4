// Stand-in for the workbench that loads this plug-in: the handler of a project's repository.
package com.ez.mainframe.projects.info;

import com.ez.ezsource.connection.LockType;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IMFProjectHandler
{
   void submitWithLock(Object lockOwner, IMFRunnable runnable, LockType lockType, IProgressMonitor monitor) throws Exception;
}
