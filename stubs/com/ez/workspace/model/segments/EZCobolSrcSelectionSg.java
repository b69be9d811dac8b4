// Stand-in for the workbench that loads this plug-in: the id segment of a selection in COBOL source.
package com.ez.workspace.model.segments;

public class EZCobolSrcSelectionSg
{
   private final String path;
   private final Integer startLine;
   private final Integer endLine;
   private final String text;

   public EZCobolSrcSelectionSg(String path, Integer startLine, Integer endLine, String text)
   {
      this.path = path;
      this.startLine = startLine;
      this.endLine = endLine;
      this.text = text;
   }

   @Override
   public String toString()
   {
      return "source selection " + path + " lines " + startLine + "-" + endLine + ": " + text.trim();
   }
}
