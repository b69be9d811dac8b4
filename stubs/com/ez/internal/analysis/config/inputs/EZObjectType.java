// Stand-in for the workbench that loads this plug-in: an analysis input.
package com.ez.internal.analysis.config.inputs;

import com.ez.internal.id.EZEntityID;

import java.util.HashMap;
import java.util.Map;

public class EZObjectType
{
   private EZEntityID entID;
   private String name;
   private final Map<String, Object> properties = new HashMap<>();

   public EZEntityID getEntID()
   {
      return entID;
   }

   public void setEntID(EZEntityID entID)
   {
      this.entID = entID;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   public void addProperty(String key, Object value)
   {
      properties.put(key, value);
   }

   public Object getProperty(String key)
   {
      return properties.get(key);
   }

   public void setContext(Class<?> context)
   {
   }

   @Override
   public String toString()
   {
      return getClass().getSimpleName() + (name != null ? " " + name : "") + " " + entID;
   }
}
