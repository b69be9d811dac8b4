// Stand-in for the workbench that loads this plug-in: the file service, which names the URL that
// reads the lines at given offsets.
package com.ez.eclient.service.rsrv.fileservice;

public class FileServerService
{
   private final String linesEndpoint;

   public FileServerService(String linesEndpoint)
   {
      this.linesEndpoint = linesEndpoint;
   }

   public String getLAOEndpoint()
   {
      return linesEndpoint;
   }
}
