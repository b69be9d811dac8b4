// Stand-in for the workbench that loads this plug-in: a source file node.
package com.ez.cobol.callgraph.nodes;

public class MainframeSourceNode
{
   private final String name;
   private final String path;

   public MainframeSourceNode(String name, String path)
   {
      this.name = name;
      this.path = path;
   }

   @Override
   public String toString()
   {
      return name + " " + path;
   }
}
