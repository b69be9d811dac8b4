// Stand-in for the workbench that loads this plug-in: the id segment of a source node.
package com.ez.workspace.model.segments;

import com.ez.cobol.callgraph.nodes.MainframeSourceNode;

public class EZSourceMainframeNodeIdSg
{
   private final MainframeSourceNode node;

   public EZSourceMainframeNodeIdSg(MainframeSourceNode node)
   {
      this.node = node;
   }

   @Override
   public String toString()
   {
      return node.toString();
   }
}
