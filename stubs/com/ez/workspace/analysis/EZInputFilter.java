// Stand-in for the workbench that loads this plug-in: decides whether an analysis accepts inputs.
package com.ez.workspace.analysis;

import java.util.Collection;

public abstract class EZInputFilter
{
   public abstract boolean checkAnalysisAvailability(Collection inputs);
}
