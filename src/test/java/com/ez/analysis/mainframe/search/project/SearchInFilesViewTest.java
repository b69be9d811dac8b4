/*
 * Checks how the Search in Files analysis starts. Launching through Ui opens the view with every
 * project of the sample workspace listed, the input projects preselected, and Search disabled
 * until there is a pattern. The second test loads the analysis type from the example bundle and
 * asks its action which sets of project inputs it accepts. The context helper builds each action
 * context by hand: it wraps every ProjectInfo through SearchInFilesExample.projectInput and
 * exposes the list under the ANALYSIS_TYPE_INPUTS data key.
 */
package com.ez.analysis.mainframe.search.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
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
   void theActionTakesProjectsButNotAJavaWaziProjectOnTheJvmOffTheMainframe() throws Exception
   {
      EZAnalysisType type = PluginLoader.load(SearchInFilesExample.BUNDLE_ID).get(0);
      // The implementor of the loaded analysis type is adapted to an action descriptor to reach
      // the action itself.
      IAction action = Adapters.adapt(type.getImplementorInstance(), IActionDescriptor.class).getAction();
      ProjectInfo mainframe = new ProjectInfo("BANKING", Map.of("onMainframe", true, "environment", "z/OS"), ProjectType.mainframe);
      ProjectInfo wazi = new ProjectInfo("WAZI", Map.of("onMainframe", false, "environment", "JVM"), ProjectType.javaWazi);

      assertTrue(action.canHandle(context(mainframe)));
      // One unaccepted input makes the whole context fail. A javaWazi project is refused when
      // onMainframe is false, but accepted when it is true even though its environment stays JVM.
      // A null context is refused.
      assertFalse(action.canHandle(context(mainframe, wazi)));
      assertTrue(action.canHandle(context(new ProjectInfo("WAZI", Map.of("onMainframe", true, "environment", "JVM"), ProjectType.javaWazi))));
      assertFalse(action.canHandle(null));
   }

   private static IActionContext context(ProjectInfo... projects)
   {
      // Inputs keep the order of the arguments, and no arguments give an empty list.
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
            // The map is immutable and holds only the inputs list.
            return Map.of("ANALYSIS_TYPE_INPUTS", inputs);
         }
      };
   }
}
