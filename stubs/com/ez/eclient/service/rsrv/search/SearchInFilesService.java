// Stand-in for the workbench that loads this plug-in: the search service, which names the URL
// that searches are sent to.
package com.ez.eclient.service.rsrv.search;

public class SearchInFilesService
{
   private final String endpoint;

   public SearchInFilesService(String endpoint)
   {
      this.endpoint = endpoint;
   }

   public String getEndpoint()
   {
      return endpoint;
   }
}
