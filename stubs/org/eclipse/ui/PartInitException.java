// Stand-in for the workbench that loads this plug-in: the workbench's error for a view that
// cannot be opened. The workbench part of Eclipse only runs inside a full product.
package org.eclipse.ui;

public class PartInitException extends Exception
{
   public PartInitException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
