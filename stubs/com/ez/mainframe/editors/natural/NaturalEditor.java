// Stand-in for the workbench that loads this plug-in: an editor, named by its id.
package com.ez.mainframe.editors.natural;

public class NaturalEditor
{
   public static final String NATURAL_EDITOR_ID = "com.ez.mainframe.editors.natural.NaturalEditor";
}
