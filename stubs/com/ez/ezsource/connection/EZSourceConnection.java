// Stand-in for the workbench that loads this plug-in: a connection to a project's repository,
// here a JDBC connection to the project's database.
package com.ez.ezsource.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EZSourceConnection
{
   private final Connection connection;

   public EZSourceConnection(Connection connection)
   {
      this.connection = connection;
   }

   /**
    * The rows of the query as text, or null when no row comes back.
    */
   public String[][] executeSQL(String sql, Object[] params)
   {
      try (PreparedStatement statement = connection.prepareStatement(sql)) {
         for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
         }
         List<String[]> rows = new ArrayList<>();
         try (ResultSet result = statement.executeQuery()) {
            int columns = result.getMetaData().getColumnCount();
            while (result.next()) {
               String[] row = new String[columns];
               for (int c = 0; c < columns; c++) {
                  row[c] = result.getString(c + 1);
               }
               rows.add(row);
            }
         }
         return rows.isEmpty() ? null : rows.toArray(new String[0][]);
      }
      catch (SQLException e) {
         throw new IllegalStateException(e);
      }
   }
}
