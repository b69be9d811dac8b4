// Stand-in for the workbench that loads this plug-in: an analysis input.
package com.ez.internal.analysis.config.inputs;

public class EZCobolSrcSelectionType extends EZObjectType
{
}
