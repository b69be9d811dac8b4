package com.ez.analysis.mainframe.search.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.analysisbrowser.actions.AbstractActionContext;
import com.ez.analysisbrowser.actions.IAction;
import com.ez.analysisbrowser.actions.IActionContext;
import com.ez.analysisbrowser.actions.IActionDescriptor;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.ProjectType;
import com.ez.workspace.analysis.EZAnalysisType;
import com.ez.workspace.host.PluginLoader;
import com.ez.workspace.host.SearchInFilesExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Adapters;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class SearchInFilesViewTest
{
   @AfterAll
   static void closeView()
   {
      Ui.close();
   }

   @Test
   void launchingTheAnalysisOpensTheViewWithTheInputProjectsSelected() throws Exception
   {
      Ui.launch("BANKING", "PAYROLL");

      assertTrue(Ui.shell().isVisible());
      assertArrayEquals(new String[] { "BANKING", "INVENTORY", "PAYROLL" }, Ui.items(0));
      assertArrayEquals(new String[] { "BANKING", "PAYROLL" }, Ui.list(0).getSelection());
      assertFalse(Ui.button("Search").getEnabled(), "no pattern yet");
   }

   @Test
   void aSearchListsTheProjectsTheirFilesAndTheMatchingLines() throws Exception
   {
      Ui.launch("BANKING", "PAYROLL");
      Ui.search("balance");

      assertArrayEquals(new String[] { "BANKING (3, 5)", "PAYROLL" }, Ui.items(1));
      assertTrue(Ui.output().contains("audit: Search in Files (112) projects: BANKING,PAYROLL"), Ui.output());
      assertArrayEquals(new String[] { "ACCTMAP.bms", "ACCTPGM.cbl", "ACCTREC.cpy" }, Ui.items(2));
      assertEquals(List.of("3|BALANCE  DFHMDF POS=(5,10),LENGTH=12,ATTRB=PROT"), Ui.rows());
      assertTrue(Ui.output().contains("context: com.ez.analysis.mainframe.search.project inputs=[EZSourceProjectInputType BANKING"), Ui.output());
      assertTrue(Ui.button("Run Search in Files on the selection").getEnabled(), "the action takes the selected project");

      Ui.select(Ui.list(2), 1);
      assertEquals(List.of("11|MOVE ACCT-BALANCE TO WS-TOTAL.", "12|ADD 100 TO ACCT-BALANCE.", "14|DISPLAY 'Balance updated'."), Ui.rows());
   }

   @Test
   void theActionTakesProjectsButNotAJavaWaziProjectOnTheJvmOffTheMainframe() throws Exception
   {
      EZAnalysisType type = PluginLoader.load(SearchInFilesExample.BUNDLE_ID).get(0);
      IAction action = Adapters.adapt(type.getImplementorInstance(), IActionDescriptor.class).getAction();
      ProjectInfo mainframe = new ProjectInfo("BANKING", Map.of("onMainframe", true, "environment", "z/OS"), ProjectType.mainframe);
      ProjectInfo wazi = new ProjectInfo("WAZI", Map.of("onMainframe", false, "environment", "JVM"), ProjectType.javaWazi);

      assertTrue(action.canHandle(context(mainframe)));
      assertFalse(action.canHandle(context(mainframe, wazi)));
      assertTrue(action.canHandle(context(new ProjectInfo("WAZI", Map.of("onMainframe", true, "environment", "JVM"), ProjectType.javaWazi))));
      assertFalse(action.canHandle(null));
   }

   private static IActionContext context(ProjectInfo... projects)
   {
      List<Object> inputs = new ArrayList<>();
      for (ProjectInfo project : projects) {
         inputs.add(SearchInFilesExample.projectInput(project));
      }
      return new AbstractActionContext()
      {
         @Override
         public String getId()
         {
            return "test";
         }

         @Override
         public Map<String, Object> getData()
         {
            return Map.of("ANALYSIS_TYPE_INPUTS", inputs);
         }
      };
   }
}
