// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.adsp;

public class ADSProcessEditor
{
   public static final String ADSP_EDITOR_ID = "com.ez.mainframe.editors.adsp.ADSProcessEditor";
}
