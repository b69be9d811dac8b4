// Stand-in for the workbench that loads this plug-in: receives the status and the body of a reply.
package com.ibm.ad.oauth2.model;

public class HttpResponseConsumer
{
   private int httpCode;
   private String content;

   public int getHttpCode()
   {
      return httpCode;
   }

   public void setHttpCode(int httpCode)
   {
      this.httpCode = httpCode;
   }

   public String getContent()
   {
      return content;
   }

   public void setContent(String content)
   {
      this.content = content;
   }
}
