// Stand-in for the workbench that loads this plug-in: the workspace; its go-to-source contributors
// are those added to its list, none at the start.
package com.ez.workspace.model;

import com.ez.workspace.gotosource.IGoToSourceService;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EZWorkspace
{
   private static final EZWorkspace INSTANCE = new EZWorkspace();

   private final Collection<IGoToSourceService> viewSourceContributors = new CopyOnWriteArrayList<>();

   public static EZWorkspace getInstance()
   {
      return INSTANCE;
   }

   public Collection<IGoToSourceService> getViewSourceContributors()
   {
      return viewSourceContributors;
   }
}
