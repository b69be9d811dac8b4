// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.adsd;

public class ADSDEditor
{
   public static final String ADSD_EDITOR_ID = "com.ez.mainframe.editors.adsd.ADSDEditor";
}
