// Stand-in for the workbench that loads this plug-in: reports an export; here it prints the file.
package com.ez.workspace.analysis.graph;

public class ExecExportStatus implements Runnable
{
   public boolean exportStatus;
   public String exportFile;

   @Override
   public void run()
   {
      System.out.println("export " + (exportStatus ? "done: " : "failed: ") + exportFile);
   }
}
