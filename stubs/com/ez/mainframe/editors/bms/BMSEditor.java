// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.bms;

public class BMSEditor
{
   public static final String BMS_EDITOR_ID = "com.ez.mainframe.editors.bms.BMSEditor";
}
