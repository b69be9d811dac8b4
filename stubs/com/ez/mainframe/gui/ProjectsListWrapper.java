// Stand-in for the workbench that loads this plug-in: a list of projects by name that keeps each
// ProjectInfo as data under its index as a string.
package com.ez.mainframe.gui;

import com.ez.mainframe.model.ProjectInfo;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class ProjectsListWrapper
{
   private final org.eclipse.swt.widgets.List list;

   public ProjectsListWrapper(Composite parent, int style)
   {
      list = new org.eclipse.swt.widgets.List(parent, style);
   }

   public org.eclipse.swt.widgets.List getList()
   {
      return list;
   }

   public void fill(List<ProjectInfo> projects, List<ProjectInfo> selected)
   {
      list.removeAll();
      for (ProjectInfo project : projects) {
         list.add(project.getName());
         int index = list.getItemCount() - 1;
         list.setData(String.valueOf(index), project);
         if (selected != null && selected.contains(project)) {
            list.select(index);
         }
      }
   }
}
