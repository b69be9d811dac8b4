// Stand-in for the workbench that loads this plug-in: a pair of values.
package com.ez.internal.utils;

public class Pair<F, S>
{
   private final F first;
   private final S second;

   public Pair(F first, S second)
   {
      this.first = first;
      this.second = second;
   }

   public F getFirst()
   {
      return first;
   }

   public S getSecond()
   {
      return second;
   }

   @Override
   public String toString()
   {
      return "(" + first + ", " + second + ")";
   }
}
