// Stand-in for the workbench that loads this plug-in: names of program types.
package com.ez.mainframe.data.utils;

public class Utils
{
   public static String getPrgType(String programType)
   {
      switch (programType) {
         case "1":
            return "COBOL Program";
         case "2":
            return "PL/I Program";
         case "3":
            return "Natural Program";
         case "8":
            return "Assembler Program";
         default:
            return "Program";
      }
   }
}
