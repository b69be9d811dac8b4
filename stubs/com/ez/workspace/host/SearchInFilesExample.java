// Stand-in for the workbench that loads this plug-in: does the host's part to show Search in Files
// on the sample workspace. It starts the search server, registers the services (the repository
// databases among them), loads the plug-in, makes a project of each workspace folder and runs the
// analysis on the chosen ones.
//
// Run: mvn -q compile exec:java [-Dexec.args="BANKING PAYROLL"] [-Dworkspace=stubs/workspace]
//      [-Drepository=stubs/repository]
package com.ez.workspace.host;

import com.ez.eclient.service.rsrv.SearchServer;
import com.ez.eclient.service.rsrv.fileservice.FileServerService;
import com.ez.eclient.service.rsrv.search.SearchInFilesService;
import com.ez.internal.analysis.config.inputs.EZObjectType;
import com.ez.internal.analysis.config.inputs.EZSourceProjectInputType;
import com.ez.internal.id.EZEntityID;
import com.ez.internal.utils.ServiceUtils;
import com.ez.mainframe.model.ProjectInfo;
import com.ez.mainframe.model.ProjectType;
import com.ez.mainframe.projects.info.IMFConnectionService;
import com.ez.mainframe.projects.info.MFConnectionService;
import com.ez.workspace.analysis.AbstractAnalysis;
import com.ez.workspace.model.segments.EZSourceProjectIDSg;
import com.ibm.ad.oauth2.service.SSOService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SearchInFilesExample
{
   public static final String BUNDLE_ID = "com.ez.analysis.mainframe.search";

   public static void main(String[] args) throws Exception
   {
      Path workspace = Path.of(System.getProperty("workspace", "stubs/workspace"));
      SearchServer server = SearchServer.start(workspace);
      try {
         Display display = Display.getDefault();
         start(server, workspace, args.length > 0 ? args : new String[] { "BANKING" });
         Shell shell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
         while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
               display.sleep();
            }
         }
      }
      finally {
         server.stop();
      }
   }

   /**
    * Registers the services of the server, loads the plug-in and runs Search in Files with the
    * named projects as its input and every workspace project as "projects".
    */
   public static AbstractAnalysis start(SearchServer server, Path workspace, String... inputProjects) throws Exception
   {
      ServiceUtils.register(SSOService.class, new SSOService());
      ServiceUtils.register(SearchInFilesService.class, new SearchInFilesService(server.getSearchEndpoint()));
      ServiceUtils.register(FileServerService.class, new FileServerService(server.getLinesEndpoint()));
      ServiceUtils.register(IMFConnectionService.class, new MFConnectionService(Path.of(System.getProperty("repository", "stubs/repository"))));

      AbstractAnalysis analysis = PluginLoader.load(BUNDLE_ID).get(0).getImplementorInstance();
      List<ProjectInfo> projects = projects(workspace);
      List<EZObjectType> inputs = new ArrayList<>();
      for (ProjectInfo project : projects) {
         if (List.of(inputProjects).contains(project.getName())) {
            inputs.add(projectInput(project));
         }
      }
      analysis.setContextValue("input_list", inputs);
      analysis.setContextValue("projects", projects);
      analysis.run();
      return analysis;
   }

   private static List<ProjectInfo> projects(Path workspace) throws IOException
   {
      try (Stream<Path> folders = Files.list(workspace)) {
         return folders.filter(Files::isDirectory).map(f -> f.getFileName().toString()).sorted()
            .map(name -> new ProjectInfo(name, Map.of("onMainframe", true, "environment", "z/OS"), ProjectType.mainframe)).collect(Collectors.toList());
      }
   }

   /**
    * The input that the workbench makes for a selected project.
    */
   public static EZObjectType projectInput(ProjectInfo project)
   {
      EZObjectType input = new EZSourceProjectInputType();
      EZEntityID id = new EZEntityID();
      id.addSegment(new EZSourceProjectIDSg(project));
      input.setEntID(id);
      input.setName(project.getName());
      input.addProperty("PROJECT_INFO", project);
      return input;
   }
}
