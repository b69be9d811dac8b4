// Stand-in for the workbench that loads this plug-in: the id segment of a scheduler job.
package com.ez.workspace.model.segments;

public class EZSourceAAUTOJobIDSg
{
   private final String jobName;
   private final String scheduler;

   public EZSourceAAUTOJobIDSg(String jobName, String scheduler)
   {
      this.jobName = jobName;
      this.scheduler = scheduler;
   }

   @Override
   public String toString()
   {
      return "scheduled job " + jobName;
   }
}
