// Stand-in for the workbench that loads this plug-in: the id segment of an include.
package com.ez.workspace.model.segments;

public class EZSourceIncludeIDSg
{
   private final String name;
   private final Integer pathID;

   public EZSourceIncludeIDSg(String name, Integer pathID)
   {
      this.name = name;
      this.pathID = pathID;
   }

   @Override
   public String toString()
   {
      return "include " + name + " (path " + pathID + ")";
   }
}
