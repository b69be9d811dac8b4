// Stand-in for the workbench that loads this plug-in: sign-in is not rebuilt; no identity is
// required.
package com.ibm.ad.oauth2;

public class Utils
{
   public static boolean checkIdentity()
   {
      return false;
   }
}
