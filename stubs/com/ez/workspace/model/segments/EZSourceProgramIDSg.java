// Stand-in for the workbench that loads this plug-in: the id segment of a program.
package com.ez.workspace.model.segments;

/**
 * getTypeId is the only getter; toString adds the ancestor name only when one was set.
 */
public class EZSourceProgramIDSg
{
   private final String name;
   private final Integer id;
   private final Integer typeId;
   private final boolean occurrence;
   private Integer ancestorId;
   private String ancestorName;
   private boolean incomplete;

   public EZSourceProgramIDSg(String name, Integer id, Integer typeId, boolean occurrence)
   {
      this.name = name;
      this.id = id;
      this.typeId = typeId;
      this.occurrence = occurrence;
   }

   public Integer getTypeId()
   {
      return typeId;
   }

   public void setAncestorId(Integer ancestorId)
   {
      this.ancestorId = ancestorId;
   }

   public void setAncestorName(String ancestorName)
   {
      this.ancestorName = ancestorName;
   }

   public void setIncompleteSegment(boolean incomplete)
   {
      this.incomplete = incomplete;
   }

   @Override
   public String toString()
   {
      return "program " + name + " (id " + id + ", type " + typeId + (ancestorName != null ? ", ancestor " + ancestorName : "") + ")";
   }
}
