// Stand-in for the workbench that loads this plug-in: the operations that the workbench audits,
// each with its code.
package com.ez.internal.analysis;

public enum AnalysisType
{
   MAINFRAME_PROJECT_SEARCH_IN_FILES(112);

   private final int operationCode;

   private AnalysisType(int operationCode)
   {
      this.operationCode = operationCode;
   }

   public Integer getOperationCode()
   {
      return operationCode;
   }
}
