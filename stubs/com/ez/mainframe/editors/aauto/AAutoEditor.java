// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.aauto;

public class AAutoEditor
{
   public static final String AAUTO_EDITOR_ID = "com.ez.mainframe.editors.aauto.AAutoEditor";
}
