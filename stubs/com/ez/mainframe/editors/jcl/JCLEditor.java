// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.jcl;

public class JCLEditor
{
   public static final String JCL_EDITOR_ID = "com.ez.mainframe.editors.jcl.JCLEditor";
}
