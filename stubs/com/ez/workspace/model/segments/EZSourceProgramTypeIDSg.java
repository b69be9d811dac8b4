// Stand-in for the workbench that loads this plug-in: the id segment of a program type.
package com.ez.workspace.model.segments;

public class EZSourceProgramTypeIDSg
{
   private final Integer programType;

   public EZSourceProgramTypeIDSg(Integer programType)
   {
      this.programType = programType;
   }

   @Override
   public String toString()
   {
      return "program type " + programType;
   }
}
