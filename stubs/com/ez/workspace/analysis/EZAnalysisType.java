// Stand-in for the workbench that loads this plug-in: an analysis type as a plug-in declares it:
// its name, its implementor and its input filter.
package com.ez.workspace.analysis;

public class EZAnalysisType
{
   private final String id;
   private final String name;
   private final AbstractAnalysis implementor;
   private final EZInputFilter inputFilter;

   public EZAnalysisType(String id, String name, AbstractAnalysis implementor, EZInputFilter inputFilter)
   {
      this.id = id;
      this.name = name;
      this.implementor = implementor;
      this.inputFilter = inputFilter;
      implementor.setType(this);
   }

   public String getName()
   {
      return name;
   }

   public AbstractAnalysis getImplementorInstance()
   {
      return implementor;
   }

   public EZInputFilter getInputFilterInstance()
   {
      return inputFilter;
   }

   @Override
   public String toString()
   {
      return name + " (" + id + ")";
   }
}
