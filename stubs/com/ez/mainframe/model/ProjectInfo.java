// Stand-in for the workbench that loads this plug-in: a project of the workspace, equal by name.
package com.ez.mainframe.model;

import java.util.Map;
import java.util.Objects;

/**
 * Equality and hash use only the name, so same-named projects with different info or type count as
 * one.
 */
public class ProjectInfo
{
   private final String name;
   private final Map<String, Object> info;
   private final ProjectType type;

   public ProjectInfo(String name, Map<String, Object> info, ProjectType type)
   {
      this.name = name;
      this.info = info;
      this.type = type;
   }

   public String getName()
   {
      return name;
   }

   public Map<String, Object> getInfo()
   {
      return info;
   }

   public ProjectType getType()
   {
      return type;
   }

   @Override
   public boolean equals(Object o)
   {
      return o instanceof ProjectInfo && Objects.equals(name, ((ProjectInfo) o).name);
   }

   @Override
   public int hashCode()
   {
      return Objects.hashCode(name);
   }

   @Override
   public String toString()
   {
      return name;
   }
}
