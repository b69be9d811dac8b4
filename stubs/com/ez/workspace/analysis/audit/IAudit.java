// Stand-in for the workbench that loads this plug-in: an auditable operation; the audit prints
// what the workbench would record.
package com.ez.workspace.analysis.audit;

public interface IAudit
{
   String getProjectNames4Audit();

   Integer getOperationCode();

   String getOperationName();

   default void auditAnalysis()
   {
      System.out.println("audit: " + getOperationName() + " (" + getOperationCode() + ") projects: " + getProjectNames4Audit());
   }
}
