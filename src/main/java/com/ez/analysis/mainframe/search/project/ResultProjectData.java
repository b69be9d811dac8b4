/*
 * Holds one project's search results: its info and name, the search items added one at a time, and
 * file and occurrence totals set by callers. It also builds the label text shown for the project.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.mainframe.model.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultProjectData
{
   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   private String projectName;
   private List<SearchItem> resultSearchItems;
   private int numberOfFiles = 0;
   private int occurrences = 0;
   private ProjectInfo projectInfo;

   public ResultProjectData(ProjectInfo projectInfo)
   {
      this.projectInfo = projectInfo;
      // The name is read once here, so projectInfo must not be null.
      this.projectName = projectInfo.getName();
   }

   public ProjectInfo getProjectInfo()
   {
      return projectInfo;
   }

   public String getProjectName()
   {
      return projectName;
   }

   public List<SearchItem> getResultSearchItems()
   {
      // Stays null until the first addSearchItem call, so callers must handle null as well as a
      // list.
      return this.resultSearchItems;
   }

   public void addSearchItem(SearchItem searchItem)
   {
      if (resultSearchItems == null) {
         resultSearchItems = new ArrayList<SearchItem>();
      }
      resultSearchItems.add(searchItem);
   }

   public int getNumberOfFiles()
   {
      return numberOfFiles;
   }

   public void setNumberOfFiles(int numberOfFiles)
   {
      this.numberOfFiles = numberOfFiles;
   }

   public int getOccurrences()
   {
      return occurrences;
   }

   public void setOccurrences(int occurrences)
   {
      this.occurrences = occurrences;
   }

   /**
    * For example, project PRJ with 3 files and 7 occurrences shows "PRJ (3, 7)". With zero files
    * only the name is shown, even if occurrences are set.
    */
   public String getDisplayText()
   {
      String displayText = this.projectName;
      if (numberOfFiles > 0) {
         displayText += " (" + numberOfFiles + ", " + occurrences + ")";
      }
      return displayText;
   }

}
