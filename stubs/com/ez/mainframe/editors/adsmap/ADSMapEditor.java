// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.adsmap;

public class ADSMapEditor
{
   public static final String ADSMAP_EDITOR_ID = "com.ez.mainframe.editors.adsmap.ADSMapEditor";
}
