// Stand-in for the workbench that loads this plug-in: makes the analysis input for a program or
// resource type.
package com.ez.mainframe.generator;

import com.ez.internal.analysis.config.inputs.EZObjectType;

public class EZObjectTypeGeneratorForMainframe
{
   private static final EZObjectTypeGeneratorForMainframe INSTANCE = new EZObjectTypeGeneratorForMainframe();

   public static EZObjectTypeGeneratorForMainframe getInstanceGenerator()
   {
      return INSTANCE;
   }

   public Object createInstance(Integer type)
   {
      return createInstance(type, "EZ_OBJECT_TYPE_FOR_MAINFRAME_PROGRAM");
   }

   public Object createInstance(Integer type, String kind)
   {
      EZObjectType objectType = new EZObjectType();
      objectType.addProperty(kind, type);
      return objectType;
   }
}
