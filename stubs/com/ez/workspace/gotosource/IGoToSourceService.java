// Stand-in for the workbench that loads this plug-in: a contributor that opens sources itself.
package com.ez.workspace.gotosource;

import java.util.Map;
import java.util.Properties;

public interface IGoToSourceService
{
   boolean isEnableGoToSource(Map<String, Properties> paths);
}
