// Stand-in for the workbench that loads this plug-in: the base of an analysis; the host sets its
// context values and runs it from run().
package com.ez.workspace.analysis;

import com.ez.internal.analysis.AnalysisType;
import com.ez.internal.id.EZEntityID;
import com.ez.workspace.analysis.job.AbstractAnalysisJob;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractAnalysis
{
   private final Map<String, Object> context = new HashMap<>();
   private EZAnalysisType type;

   protected abstract String getAnalysisId();

   protected abstract AnalysisType getAnalysisType();

   protected abstract AbstractAnalysisJob getJob(EZEntityID id);

   protected abstract EZEntityID makeID();

   protected abstract void verifyLicenseForLocal();

   /**
    * Runs the analysis on this machine; the licence check comes first, as in the workbench.
    */
   public void run()
   {
      verifyLicenseForLocal();
   }

   public void setContextValue(String key, Object value)
   {
      context.put(key, value);
   }

   public Object getContextValue(String key)
   {
      return context.get(key);
   }

   @SuppressWarnings("unchecked")
   public <T> List<T> getContextListValue(String key)
   {
      return (List<T>) context.get(key);
   }

   public EZAnalysisType getType()
   {
      return type;
   }

   void setType(EZAnalysisType type)
   {
      this.type = type;
   }

   public AnalysisType getOperationType()
   {
      return getAnalysisType();
   }
}
