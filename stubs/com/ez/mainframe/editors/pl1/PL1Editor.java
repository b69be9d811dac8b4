// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.pl1;

public class PL1Editor
{
   public static final String PL1_EDITOR_ID = "com.ez.mainframe.editors.pl1.PL1Editor";
}
