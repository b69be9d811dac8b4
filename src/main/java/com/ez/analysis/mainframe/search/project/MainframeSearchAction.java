/*
 * Analysis browser action that moves the search inputs into the descriptor's shared state.
 * setInputContext stores the incoming context. When that context carries analysis inputs, it is
 * swapped for a derived context that exposes only the projects value and a project list.
 * getOutputContext returns that context, and execute copies its data into the descriptor's state
 * map. The audit methods then read PROJECT_LIST back from that state, so project names appear only
 * after execute has run.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysisbrowser.actions.AbstractActionContext;
import com.ez.analysisbrowser.actions.IAction;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.util.ActionUtils;
import com.ez.ezsource.connection.ProjectInfo;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.mainframe.gui.utils.Utils;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.analysis.EZInputFilter;
import com.ez.workspace.analysis.audit.IAudit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action used by the search in files functionality.
 */
public class MainframeSearchAction implements IAction, IAudit
{

   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   private static final Logger L = LoggerFactory.getLogger(MainframeSearchAction.class);

   public static final String PROJECTINFO = "projectinfo";
   public static final String PROJECT_STRUCTURE_MODEL = "projectStructureModel";

   private MainframeSearchDescriptor descriptor;
   private EZAnalysisType analysisType;
   private EZInputFilter filter;
   private IActionContext context;
   private ProjectInfo pinfo;

   /**
    * The analysis type and its input filter are fetched once here and reused by canHandle and the
    * audit methods.
    */
   public MainframeSearchAction(MainframeSearchDescriptor mainframeProjectStructureDescriptor)
   {
      this.descriptor = mainframeProjectStructureDescriptor;
      this.analysisType = this.descriptor.getAnalysisType();
      filter = this.analysisType.getInputFilterInstance();
   }

   @Override
   public boolean canHandle(IActionContext context)
   {
      return ActionUtils.canHandle(analysisType, filter, context);
   }

   @Override
   public void setInputContext(IActionContext context)
   {
      this.context = context;
      if (context != null) {
         Map<String, Object> data = context.getData();
         // Without a non-empty input list the given context is kept unchanged, including a null
         // one.
         List<EZObjectType> inputs = (List<EZObjectType>) data.get("ANALYSIS_TYPE_INPUTS");
         if (inputs != null && !inputs.isEmpty()) {
            this.context = this.createdContextFromData(data);
         }
      }
   }

   @Override
   public IActionContext getOutputContext()
   {
      return this.context;
   }

   @Override
   public void execute(IProgressMonitor pmonitor)
   {
      // No work units are reported; the monitor is only converted and then closed.
      SubMonitor monitor = SubMonitor.convert(pmonitor, 100);

      // copy data from input context to descriptor state
      if (context != null) {
         // putAll overwrites keys already in the state; a derived context builds a fresh map on
         // this getData call.
         descriptor.getState().getData().putAll(context.getData());
      }
      monitor.done();
   }

   @Override
   public String getProjectNames4Audit()
   {
      List<com.ez.mainframe.model.ProjectInfo> inputProjects = (List<com.ez.mainframe.model.ProjectInfo>) descriptor
         .getState().getData().get("PROJECT_LIST");
      // Builds a comma-separated list, for example projects A and B give "A,B," before the
      // trailing comma is cut.
      StringBuffer projectListSb = new StringBuffer();
      if (inputProjects != null) {
         for (com.ez.mainframe.model.ProjectInfo projectInfo : inputProjects) {
            projectListSb.append(projectInfo.getName() + ",");
         }
      }

      String projectListString = "";
      if (projectListSb.length() > 0) {
         // Drops the last comma; with no list or an empty list the result stays "".
         projectListString = projectListSb.substring(0, projectListSb.length() - 1);
      }

      return projectListString;
   }

   @Override
   public Integer getOperationCode()
   {
      return analysisType.getImplementorInstance().getOperationType().getOperationCode();
   }

   @Override
   public String getOperationName()
   {
      return analysisType.getName();
   }

   /**
    * The returned context captures initialData and rebuilds its map on every getData call, so
    * later changes to initialData show up in each new map.
    */
   private IActionContext createdContextFromData(Map<String, Object> initialData)
   {
      IActionContext context = new AbstractActionContext()
      {

         @Override
         public Map<String, Object> getData()
         {
            Map<String, Object> data = new HashMap<String, Object>();
            // Copied as found, so a missing entry is stored as null.
            data.put("projects", initialData.get("projects"));
            List<com.ez.mainframe.model.ProjectInfo> inputProjects = (List<com.ez.mainframe.model.ProjectInfo>) initialData
               .get("PROJECT_LIST");
            if (inputProjects == null) {
               List<EZObjectType> objTypes = (List<EZObjectType>) initialData.get("ANALYSIS_TYPE_INPUTS");
               // Without a ready project list, one is computed from the analysis inputs.
               inputProjects = Utils.computeInputProjectList(objTypes);
            }
            else {
               // A new list is made so that changes to the returned list do not reach the list
               // held in initialData.
               inputProjects = new ArrayList<com.ez.mainframe.model.ProjectInfo>(inputProjects);
            }
            data.put("PROJECT_LIST", inputProjects);
            return data;
         }

         @Override
         public String getId()
         {
            return MainframeSearchDescriptor.MAINFRAME_PROJECT_SEARCH;
         }
      };

      return context;
   }

}
