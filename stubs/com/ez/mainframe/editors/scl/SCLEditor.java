// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.scl;

public class SCLEditor
{
   public static final String SCL_EDITOR_ID = "com.ez.mainframe.editors.scl.SCLEditor";
}
