/*
 * Search-in-files analysis that runs locally by opening the analysis browser view and launching
 * its analysis type there. verifyLicenseForLocal goes straight to continueAnalysisForLocal. That
 * method builds a context whose getData gathers the input projects and the optional
 * NOT_COMPUTE_USAGE_RESULTS and projects values from this analysis's context. On the display
 * thread it shows the browser view and launches with that context. No background job is created,
 * and computeInputProjectList turns analysis inputs into a list of distinct projects.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysisbrowser.actions.AbstractActionContext;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.views.AbstractScrollableItemsView;
import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.id.EZEntityID;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;
import com.ez.workspace.model.segments.AnalysisIDSegment;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainframeSearchInFilesAnalysis extends AbstractAnalysis
{

   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2018.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   private static final Logger L = LoggerFactory.getLogger(MainframeSearchInFilesAnalysis.class);

   /**
    * Holds the same text as MainframeSearchDescriptor.MAINFRAME_PROJECT_SEARCH, so the analysis
    * and its descriptor report one id.
    */
   public static final String SEARCH_IN_FILES_ANALYSIS = "com.ez.analysis.mainframe.search.project";

   public MainframeSearchInFilesAnalysis()
   {
   }

   @Override
   protected String getAnalysisId()
   {
      return SEARCH_IN_FILES_ANALYSIS;
   }

   @Override
   protected AnalysisType getAnalysisType()
   {
      return AnalysisType.MAINFRAME_PROJECT_SEARCH_IN_FILES;
   }

   @Override
   protected AbstractAnalysisJob getJob(EZEntityID id)
   {
      // Returns no job; the work is handed to the analysis browser instead.
      return null;
   }

   @Override
   protected EZEntityID makeID()
   {
      // The id carries a single analysis segment built from this analysis.
      EZEntityID id = new EZEntityID();
      AnalysisIDSegment sg = new AnalysisIDSegment(this);
      id.addSegment(sg);
      return id;
   }

   public boolean scopeIsShared()
   {
      return false;
   }

   protected void continueAnalysisForLocal()
   {
      IActionContext state = new AbstractActionContext()
      {

         @Override
         public Map<String, Object> getData()
         {
            // A new empty map is made on every call, so the lookup below finds nothing and the
            // list is always computed from input_list.
            Map<String, Object> data = new HashMap<String, Object>();

            List<ProjectInfo> inputProjects = (List<ProjectInfo>) data.get("PROJECT_LIST");
            if (inputProjects == null) {
               List<EZObjectType> objTypes = MainframeSearchInFilesAnalysis.this.getContextListValue("input_list");
               inputProjects = computeInputProjectList(objTypes);
               data.put("PROJECT_LIST", inputProjects);
            }

            // Optional values are copied only when set, so absent ones leave no key at all.
            Object notComputeResults = MainframeSearchInFilesAnalysis.this.getContextValue("NOT_COMPUTE_USAGE_RESULTS");
            if (notComputeResults != null) {
               data.put("NOT_COMPUTE_USAGE_RESULTS", notComputeResults);
            }

            if (MainframeSearchInFilesAnalysis.this.getContextValue("projects") != null) {
               data.put("projects", MainframeSearchInFilesAnalysis.this.getContextValue("projects"));
            }
            return data;
         }

         @Override
         public String getId()
         {
            return MainframeSearchInFilesAnalysis.this.getAnalysisId();
         }
      };

      // syncExec blocks until the runnable has run on the display thread, which SWT and workbench
      // calls require.
      Display.getDefault().syncExec(new Runnable()
      {
         @Override
         public void run()
         {
            String id = getAnalysisId();
            try {
               IWorkbench workbench = PlatformUI.getWorkbench();
               // The first workbench window is used, whichever window is active.
               IWorkbenchWindow window = workbench.getWorkbenchWindows()[0];
               // showView opens or activates the browser view and may throw PartInitException; the
               // cast expects that view class.
               AbstractScrollableItemsView analysisBrowserViewPart = (AbstractScrollableItemsView) window.getActivePage().showView(
                  "com.ez.analysisbrowser.views.AnalysisBrowserView");
               EZAnalysisType analysisType = MainframeSearchInFilesAnalysis.this.getType();
               analysisBrowserViewPart.launch(analysisType, state);
            }
            catch (PartInitException e) {
               // On failure the error is logged and nothing is launched.
               L.error("while activating view: " + id, e);
            }
         }
      });
   }

   /**
    * Null input gives null, otherwise a list with one entry per distinct project. For example,
    * three inputs from projects P, P and Q give [P, Q].
    */
   public static List<ProjectInfo> computeInputProjectList(List<EZObjectType> objTypes)
   {
      List<ProjectInfo> inputProjects = null;
      if (objTypes != null) {
         inputProjects = new ArrayList<ProjectInfo>();
         for (EZObjectType objType : objTypes) {
            // Inputs whose id lacks a project segment are skipped.
            EZSourceProjectIDSg prjIdSg = (EZSourceProjectIDSg) objType.getEntID().getSegment(EZSourceProjectIDSg.class);
            if (prjIdSg != null) {
               ProjectInfo pi = prjIdSg.getProjectInfo();
               // Duplicates are found through ProjectInfo equality, and the first occurrence keeps
               // its position.
               if (!inputProjects.contains(pi)) {
                  inputProjects.add(pi);
               }
            }
         }
      }
      else {
         return inputProjects;
      }
      return inputProjects;
   }

   @Override
   protected void verifyLicenseForLocal()
   {
      continueAnalysisForLocal();
   }
}
