// Stand-in for the workbench that loads this plug-in: kinds of result element, with their names.
package com.ez.mainframe.data.results;

public enum ResultElementType
{
   INCLUDE("Include"), JCL_JOB("JCL Job");

   private final String displayName;

   private ResultElementType(String displayName)
   {
      this.displayName = displayName;
   }

   public String getDisplayName()
   {
      return displayName;
   }
}
