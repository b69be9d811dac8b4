// Stand-in for the workbench that loads this plug-in: sign-in is not rebuilt, so this sends plain
// HTTP requests with no authentication.
package com.ibm.ad.oauth2.service;

import com.ibm.ad.oauth2.model.HttpResponseConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SSOService
{
   public boolean isAuthEnabled()
   {
      return false;
   }

   /**
    * Sends the request, with the body as JSON when one is given. The consumer gets the status and
    * the body; on a status other than 200 the error handler, when there is one, gets the error
    * stream instead. An I/O failure goes to the error handler, or is thrown without one.
    */
   public void request(URL url, String method, String body, HttpResponseConsumer consumer, HTTPErrorHandler errorHandler) throws IOException
   {
      try {
         HttpURLConnection connection = (HttpURLConnection) url.openConnection();
         connection.setRequestMethod(method);
         if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
               out.write(body.getBytes(StandardCharsets.UTF_8));
            }
         }
         int code = connection.getResponseCode();
         consumer.setHttpCode(code);
         if (code != 200 && errorHandler != null) {
            errorHandler.execute(code, connection.getErrorStream());
         }
         else {
            InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream();
            consumer.setContent(in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8) : null);
         }
      }
      catch (IOException e) {
         if (errorHandler == null) {
            throw e;
         }
         errorHandler.treatException(e);
      }
   }

   public void request(URL url, HttpResponseConsumer consumer) throws IOException
   {
      request(url, "GET", null, consumer, null);
   }
}
