// Stand-in for the workbench that loads this plug-in: the id segment of a JCL job.
package com.ez.workspace.model.segments;

/**
 * toString adds the scheduled name only when one is set, and marks the job deleted after
 * setDeleted(true).
 */
public class EZSourceJobIDSg
{
   private final String jobName;
   private final Integer jobId;
   private final int resourceType;
   private final String memberName;
   private final String scheduledName;
   private final Integer scheduledId;
   private boolean deleted;

   public EZSourceJobIDSg(String jobName, Integer jobId, int resourceType, String memberName, String scheduledName, Integer scheduledId)
   {
      this.jobName = jobName;
      this.jobId = jobId;
      this.resourceType = resourceType;
      this.memberName = memberName;
      this.scheduledName = scheduledName;
      this.scheduledId = scheduledId;
   }

   public void setDeleted(boolean deleted)
   {
      this.deleted = deleted;
   }

   @Override
   public String toString()
   {
      return "job " + jobName + " (id " + jobId + ", member " + memberName + (scheduledName != null ? ", scheduled as " + scheduledName : "")
         + (deleted ? ", deleted" : "") + ")";
   }
}
