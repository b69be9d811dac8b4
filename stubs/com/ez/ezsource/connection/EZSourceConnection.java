// Stand-in for the workbench that loads this plug-in: a connection to a project's repository.
package com.ez.ezsource.connection;

public class EZSourceConnection
{
   /**
    * The rows of the query as text, or null when no row comes back.
    */
   public String[][] executeSQL(String sql, Object[] params)
   {
      return null;
   }
}
