// Stand-in for the workbench that loads this plug-in: marks an input made in the analysis browser.
package com.ez.internal.analysis.config.context;

public class AnalysisBrowserContext
{
}
