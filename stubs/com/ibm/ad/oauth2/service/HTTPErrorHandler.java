// Stand-in for the workbench that loads this plug-in: handles a failed request.
package com.ibm.ad.oauth2.service;

import java.io.InputStream;

public interface HTTPErrorHandler
{
   void execute(int responseCode, InputStream responseError);

   void treatException(Exception e);
}
