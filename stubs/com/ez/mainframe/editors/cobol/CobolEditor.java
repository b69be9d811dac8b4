// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.cobol;

public class CobolEditor
{
   public static final String COBOL_EDITOR_ID = "com.ez.mainframe.editors.cobol.CobolEditor";
}
