// Stand-in for the workbench that loads this plug-in: the workspace; it has no go-to-source
// contributors.
package com.ez.workspace.model;

import com.ez.workspace.gotosource.IGoToSourceService;

import java.util.Collection;
import java.util.Collections;

public class EZWorkspace
{
   private static final EZWorkspace INSTANCE = new EZWorkspace();

   public static EZWorkspace getInstance()
   {
      return INSTANCE;
   }

   public Collection<IGoToSourceService> getViewSourceContributors()
   {
      return Collections.emptyList();
   }
}
