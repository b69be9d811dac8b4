// Stand-in for the workbench that loads this plug-in: the background job of an analysis.
package com.ez.workspace.analysis.job;

public abstract class AbstractAnalysisJob
{
}
