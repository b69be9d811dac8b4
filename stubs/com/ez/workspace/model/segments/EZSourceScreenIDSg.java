// Stand-in for the workbench that loads this plug-in: the id segment of a screen map.
package com.ez.workspace.model.segments;

public class EZSourceScreenIDSg
{
   private final Integer id;
   private final String name;
   private final int resourceType;
   private final int occurId;
   private String mapSet;

   public EZSourceScreenIDSg(Integer id, String name, int resourceType, int occurId)
   {
      this.id = id;
      this.name = name;
      this.resourceType = resourceType;
      this.occurId = occurId;
   }

   public void setMapSet(String mapSet)
   {
      this.mapSet = mapSet;
   }

   @Override
   public String toString()
   {
      return "map " + name + " (id " + id + (mapSet != null ? ", map set " + mapSet : "") + ")";
   }
}
