// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.ddcl;

public class DDCLEditor
{
   public static final String DDCL_EDITOR_ID = "com.ez.mainframe.editors.ddcl.DDCLEditor";
}
