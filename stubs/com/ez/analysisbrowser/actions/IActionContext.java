// Stand-in for the workbench that loads this plug-in: a context of the analysis browser, the
// inputs and settings that an action runs on.
package com.ez.analysisbrowser.actions;

import java.util.Map;

public interface IActionContext
{
   String getId();

   Map<String, Object> getData();

   IActionContext getClone();
}
