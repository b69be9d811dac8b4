// Stand-in for the workbench that loads this plug-in: the workbench's project helpers, and its
// editors, which print what they are asked to open.
package com.ez.mainframe.gui.utils;

import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils
{
   /**
    * The projects of the list that the analysis type takes: every one of them; none for null.
    */
   public static List<ProjectInfo> filterProjects(List<ProjectInfo> projects, EZAnalysisType analysisType)
   {
      return projects != null ? new ArrayList<>(projects) : new ArrayList<>();
   }

   /**
    * The distinct projects of the inputs, in the order first seen.
    */
   public static List<ProjectInfo> computeInputProjectList(List<EZObjectType> inputs)
   {
      List<ProjectInfo> projects = new ArrayList<>();
      if (inputs != null) {
         for (EZObjectType input : inputs) {
            EZSourceProjectIDSg segment = (EZSourceProjectIDSg) input.getEntID().getSegment(EZSourceProjectIDSg.class);
            if (segment != null && !projects.contains(segment.getProjectInfo())) {
               projects.add(segment.getProjectInfo());
            }
         }
      }
      return projects;
   }

   public static void openEditor(String path, int[] bounds, int[] offsets, String editorId, String projectName)
   {
      System.out.println("open editor " + editorId + " on " + path + " line " + bounds[0] + " length " + bounds[1] + " offsets "
         + Arrays.toString(offsets) + " in project " + projectName);
   }
}
