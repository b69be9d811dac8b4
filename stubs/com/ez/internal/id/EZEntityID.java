// Stand-in for the workbench that loads this plug-in: an entity id made of segments.
package com.ez.internal.id;

import java.util.ArrayList;
import java.util.List;

public class EZEntityID
{
   private final List<Object> segments = new ArrayList<>();

   public void addSegment(Object segment)
   {
      segments.add(segment);
   }

   /**
    * The first added segment of that class, or null.
    */
   public Object getSegment(Class<?> segmentClass)
   {
      for (Object segment : segments) {
         if (segmentClass.isInstance(segment)) {
            return segment;
         }
      }
      return null;
   }

   @Override
   public String toString()
   {
      return segments.toString();
   }
}
