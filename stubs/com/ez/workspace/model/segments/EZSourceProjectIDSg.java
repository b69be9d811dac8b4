// Stand-in for the workbench that loads this plug-in: the id segment of a project.
package com.ez.workspace.model.segments;

import com.ez.mainframe.model.ProjectInfo;

public class EZSourceProjectIDSg
{
   private final ProjectInfo projectInfo;

   public EZSourceProjectIDSg(ProjectInfo projectInfo)
   {
      this.projectInfo = projectInfo;
   }

   public ProjectInfo getProjectInfo()
   {
      return projectInfo;
   }

   @Override
   public String toString()
   {
      return "project " + projectInfo.getName();
   }
}
