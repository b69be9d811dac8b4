// Stand-in for the workbench that loads this plug-in: the kinds of project.
package com.ez.mainframe.model;

public enum ProjectType
{
   mainframe, javaWazi
}
