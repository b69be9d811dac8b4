// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.assembler;

public class AssemblerEditor
{
   public static final String ASSEMBLER_EDITOR_ID = "com.ez.mainframe.editors.assembler.AssemblerEditor";
}
