// Stand-in for the workbench that loads this plug-in: writes one line per write() call, its
// fields joined by the separator.
package com.ez.internal.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CSVWriter
{
   private final BufferedWriter out;
   private String separator = ",";
   private boolean exportOK = true;

   private CSVWriter(BufferedWriter out)
   {
      this.out = out;
   }

   /**
    * Returns null when the file cannot be opened.
    */
   public static CSVWriter open(File file)
   {
      try {
         return new CSVWriter(Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8));
      }
      catch (IOException e) {
         return null;
      }
   }

   public void setSeparator(String separator)
   {
      this.separator = separator;
   }

   public void write(String[] fields)
   {
      try {
         out.write(String.join(separator, fields));
         out.newLine();
      }
      catch (IOException e) {
         exportOK = false;
      }
   }

   public void close()
   {
      try {
         out.close();
      }
      catch (IOException e) {
         exportOK = false;
      }
   }

   public boolean isExportOK()
   {
      return exportOK;
   }
}
