// Stand-in for the workbench that loads this plug-in: the repository databases of the projects.
// Each project's database is an in-memory H2 database, made on first use from schema.sql and
// <project>.sql of a scripts folder; a project without a script has no repository.
package com.ez.mainframe.projects.info;

import com.ez.ezsource.connection.EZSourceConnection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Caches one handler per project name, but checks for the project's script before the cache; each
 * handler runs the runnable at once on one shared connection, with lock owner and lock type
 * unused.
 */
public class MFConnectionService implements IMFConnectionService
{
   private final Path scripts;
   private final Map<String, IMFProjectHandler> handlers = new ConcurrentHashMap<>();

   public MFConnectionService(Path scripts)
   {
      this.scripts = scripts;
   }

   @Override
   public IMFProjectHandler getProjectHandler(String projectName, IProgressMonitor monitor)
   {
      Path data = scripts.resolve(projectName + ".sql");
      if (!Files.isRegularFile(data)) {
         return null;
      }
      return handlers.computeIfAbsent(projectName, name -> {
         EZSourceConnection connection = new EZSourceConnection(open(name, data));
         return (owner, runnable, lockType, m) -> runnable.run(connection, m);
      });
   }

   private Connection open(String projectName, Path data)
   {
      try {
         Connection connection = DriverManager.getConnection("jdbc:h2:mem:" + projectName + "-" + System.identityHashCode(this));
         try (Statement statement = connection.createStatement()) {
            for (Path script : new Path[] { scripts.resolve("schema.sql"), data }) {
               String text = Files.readString(script, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
               for (String sql : text.split(";")) {
                  if (!sql.isBlank()) {
                     statement.execute(sql);
                  }
               }
            }
         }
         return connection;
      }
      catch (SQLException e) {
         throw new IllegalStateException(e);
      }
      catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }
}
