// Stand-in for the workbench that loads this plug-in: the connection layer's project
// description, only the type of a field here.
package com.ez.ezsource.connection;

public class ProjectInfo
{
}
