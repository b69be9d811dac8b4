// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.naturalmap;

public class NaturalMapEditor
{
   public static final String NATURALMAP_EDITOR_ID = "com.ez.mainframe.editors.naturalmap.NaturalMapEditor";
}
