/*
 * Decides whether the search-in-files analysis may run on a selection of inputs.
 * checkAnalysisAvailability first asks checkProjectCount, which accepts any input here. It then
 * needs every input to be counted as a project by the inherited countProjects, and at least one to
 * be. Last, checkResources must find no project barred by its recorded environment.
 */
package com.ez.analysis.mainframe.search.filter;

import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.mainframe.filters.MultipleMainframeProjectFilter;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.ProjectType;

import java.util.Collection;
import java.util.Map;

public class MainframeSearchInFilesFilter extends MultipleMainframeProjectFilter
{
   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\uFFFD Copyright Sample Vendor Inc. 2003, 2021.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   /**
    * Accepts any input, so the count step inside checkAnalysisAvailability never blocks the
    * selection.
    */
   @Override
   public boolean checkProjectCount(Collection inputs)
   {
      return true;
   }

   @Override
   public boolean checkAnalysisAvailability(Collection inputs)
   {
      boolean ret = true;
      if (checkProjectCount(inputs)) {
         int countProjects = countProjects(inputs);
         // For example, 3 inputs of which 2 count as projects gives false, and an empty collection
         // gives 0 and so false as well.
         ret = countProjects > 0 && countProjects == inputs.size();
         if (ret) {
            // Resources are scanned only once the count check has passed.
            ret = checkResources(inputs);
         }
      }
      return ret;
   }

   // rejects Java Wazi projects running on the JVM outside the mainframe
   private boolean checkResources(Collection inputs)
   {
      boolean ret = true;
      for (Object inpObj : inputs) {
         if (inpObj instanceof EZSourceProjectInputType) {
            EZSourceProjectInputType pit = (EZSourceProjectInputType) inpObj;
            // Inputs that are not project inputs, or that carry no project info, fall through and
            // leave the result true.
            ProjectInfo pInfo = (ProjectInfo) pit.getProperty("PROJECT_INFO");
            if (pInfo != null) {
               Map<String, Object> info = pInfo.getInfo();
               if (info != null && !info.isEmpty()) {
                  // Both keys must be present, otherwise the project is accepted.
                  if (info.containsKey("onMainframe") && info.containsKey("environment")) {
                     Boolean onMainframe = (Boolean) info.get("onMainframe");
                     String environment = (String) info.get("environment");
                     // Putting the literal first keeps a null environment from throwing here.
                     if ("JVM".equals(environment) && !onMainframe && ProjectType.javaWazi.equals(pInfo.getType())) {
                        ret = false;
                        // One rejected project makes the whole selection unavailable, so scanning
                        // stops at the first match.
                        break;
                     }
                  }
               }
            }
         }
      }

      return ret;
   }
}
