/*
 * Describes the embedded search-in-files analysis to the analysis browser. It creates the action
 * and result viewer, giving both this descriptor, and owns a state context whose data map they
 * share. The action copies its input data into that map during execute. Code holding the
 * descriptor reads the map back through getState, until setState replaces the context.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysisbrowser.actions.AbstractActionContext;
import com.ez.analysisbrowser.actions.DescriptorAdapter;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.actions.IResultViewer;

import java.util.HashMap;
import java.util.Map;

public class MainframeSearchDescriptor extends DescriptorAdapter
{
   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$

   public static final String MAINFRAME_PROJECT_SEARCH = "com.ez.analysis.mainframe.search.project";

   private MainframeSearchViewer viewer = null;
   private IActionContext state = null;

   public MainframeSearchDescriptor(MainframeSearchInFilesAnalysis an)
   {
      super(an.getType());
      // action is a field inherited from DescriptorAdapter; the action reads the analysis type
      // from this descriptor in its constructor.
      action = new MainframeSearchAction(this);
      viewer = new MainframeSearchViewer(this);
      // The default state keeps one HashMap for its whole life, so each getData call returns the
      // same mutable map.
      state = new AbstractActionContext()
      {
         HashMap<String, Object> data = new HashMap<String, Object>();

         @Override
         public String getId()
         {
            return MAINFRAME_PROJECT_SEARCH;
         }

         @Override
         public Map<String, Object> getData()
         {
            return data;
         }
      };
   }

   @Override
   public IResultViewer getResultViewer()
   {
      return viewer;
   }

   @Override
   public boolean isEmbedded()
   {
      return true;
   }

   public IActionContext getState()
   {
      return state;
   }

   @Override
   public void nameHint(String hint)
   {
      // A null hint keeps the current name.
      if (hint != null) {
         setName(hint);
      }
   }

   /**
    * Replaces the whole context, so later readers of getState see the new context's data instead
    * of the old map.
    */
   public void setState(IActionContext context)
   {
      this.state = context;
   }

   @Override
   public String getId()
   {
      return MAINFRAME_PROJECT_SEARCH;
   }
}
