/*
 * Checks SearchService.doQuery against SearchServer, a loopback HTTP server that searches the
 * project folders of a workspace on disk, by looking at what the service hands to an
 * IResultHandler. One server over stubs/workspace is started for the whole class and stopped after
 * it. The search helper registers a SearchInFilesService for the given endpoint before each query,
 * so every test picks its own endpoint or none. Each query is a plain, case-insensitive content
 * search with no file filter. A Recorder keeps the items, messages and errors in the order they
 * arrive, along with the summary counts.
 */
package com.ez.analysis.mainframe.search.srv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.analysis.mainframe.search.project.SearchItem;
import com.ez.eclient.service.rsrv.SearchServer;
import com.ez.eclient.service.rsrv.search.SearchInFilesService;
import com.ez.internal.utils.Pair;
import com.ez.internal.utils.ServiceUtils;
import com.ibm.ad.oauth2.service.SSOService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SearchServiceTest
{
   private static SearchServer server;

   /** What the service handed to the viewer's side, in order. */
   static class Recorder implements IResultHandler
   {
      final List<SearchItem> items = new ArrayList<>();
      final List<String> messages = new ArrayList<>();
      final List<String> errors = new ArrayList<>();
      /**
       * Both counts start at -1 so a test can tell a summary of zero files from no summary at all.
       */
      int files = -1;
      int occurrences = -1;

      @Override
      public void onResult(SearchItem sr)
      {
         items.add(sr);
      }

      @Override
      public void onResult(String message)
      {
         messages.add(message);
      }

      @Override
      public void onError(String message)
      {
         errors.add(message);
      }

      @Override
      public void onSummary(int files, int occurrences)
      {
         this.files = files;
         this.occurrences = occurrences;
      }
   }

   /**
    * Builds the descriptor that doQuery reads: only the content text and the regular-expression
    * flag vary, while comments are skipped, case is ignored and no earlier paths narrow the
    * search.
    */
   static ISearchService.IQueryDescriptor query(String content, boolean regex)
   {
      return new ISearchService.IQueryDescriptor()
      {
         public String getFileRegex()
         {
            return "";
         }

         public String getContentRegex()
         {
            return content;
         }

         public boolean inComment()
         {
            return false;
         }

         public boolean isCaseSensitive()
         {
            return false;
         }

         public boolean isRegularExpression()
         {
            return regex;
         }

         public boolean isPrevious()
         {
            return false;
         }

         public Set<String> getPreviousPaths(String projectName)
         {
            return null;
         }

         public List<Pair<Integer, Boolean>> getEnabledFileTypes()
         {
            List<Pair<Integer, Boolean>> types = new ArrayList<>();
            // SearchServer gives codes 1, 2, 3 and 5 to cbl or cob, cpy, bms and jcl files, and
            // each is marked true as a file type, so files of any other type are left out.
            for (int code : new int[] { 1, 2, 3, 5 }) {
               types.add(new Pair<>(code, true));
            }
            return types;
         }
      };
   }

   @BeforeAll
   static void startServer() throws IOException
   {
      server = SearchServer.start(Path.of("stubs/workspace"));
      ServiceUtils.register(SSOService.class, new SSOService());
   }

   @AfterAll
   static void stopServer()
   {
      server.stop();
   }

   private static Recorder search(String endpoint, String project, String content, boolean regex)
   {
      ServiceUtils.register(SearchInFilesService.class, endpoint == null ? null : new SearchInFilesService(endpoint));
      Recorder recorder = new Recorder();
      new SearchService().doQuery(project, query(content, regex), recorder, new NullProgressMonitor());
      return recorder;
   }

   @Test
   void findsTheFilesOfAProjectWithTheirCounts()
   {
      // With regex false, balance is matched as plain text ignoring case, so ACCT-BALANCE and
      // Balance both count; the three files hold five hits, three of them in ACCTPGM.cbl.
      Recorder r = search(server.getSearchEndpoint(), "BANKING", "balance", false);

      assertEquals(List.of("BANKING\\bms\\ACCTMAP.bms", "BANKING\\cobol\\ACCTPGM.cbl", "BANKING\\copy\\ACCTREC.cpy"),
         r.items.stream().map(SearchItem::getPath).collect(Collectors.toList()), "the comment in the JCL job is skipped");
      assertEquals(3, r.items.get(1).getOffsets().size(), "ACCT-BALANCE twice and 'Balance' once, not the comment");
      // The type info of a COBOL program starts with "1", the code SearchServer gives to cbl
      // files.
      assertEquals("1", r.items.get(1).getTypeInfo().getFirst());
      assertEquals(3, r.files);
      assertEquals(5, r.occurrences);
      assertTrue(r.errors.isEmpty());
   }

   @Test
   void aProjectNameIsSentWhole(@TempDir Path workspace) throws IOException
   {
      // SearchServer splits the raw query string on '&', so unless the name R&D is encoded whole,
      // the project parameter would be just R and the server would answer 404.
      Files.createDirectories(workspace.resolve("R&D"));
      Files.writeString(workspace.resolve("R&D/RDPGM.cbl"), "           MOVE BALANCE TO TOTAL.\n");
      SearchServer rd = SearchServer.start(workspace);
      try {
         Recorder r = search(rd.getSearchEndpoint(), "R&D", "balance", false);

         // The messages serve as the assertion text, so a failed lookup shows what the service
         // reported.
         assertEquals(1, r.items.size(), r.messages.toString());
         assertEquals("R&D\\RDPGM.cbl", r.items.get(0).getPath());
      }
      finally {
         rd.stop();
      }
   }

   @Test
   void noMatchGivesTheNoResultsItem()
   {
      // INVENTORY holds no match, so SearchServer answers with one item whose error is no.results
      // and whose path is null, and the service turns that into an item carrying the message.
      Recorder r = search(server.getSearchEndpoint(), "INVENTORY", "balance", false);

      assertEquals(1, r.items.size());
      assertNull(r.items.get(0).getPath());
      assertEquals("No results found", r.items.get(0).getErrMsg());
      assertEquals(0, r.files);
   }

   @Test
   void missingEndpointGivesAnError()
   {
      // With a null service registered, the service reports one error and sends no item.
      Recorder r = search(null, "BANKING", "balance", false);

      assertEquals(List.of("The search service is not available."), r.errors);
      assertTrue(r.items.isEmpty());
   }

   @Test
   void badRegularExpressionGivesTheErrorAndNoResults()
   {
      // System.err is swapped for a buffer so the server's 400 reply, which the service prints
      // there, can be checked; it is put back in finally even if the search throws.
      PrintStream stderr = System.err;
      ByteArrayOutputStream shown = new ByteArrayOutputStream();
      System.setErr(new PrintStream(shown, true));
      Recorder r;
      try {
         // ACCT-[ leaves a character class open, so Pattern.compile fails in SearchServer, which
         // replies 400 with the description and the pattern.
         r = search(server.getSearchEndpoint(), "BANKING", "ACCT-[", true);
      }
      finally {
         System.setErr(stderr);
      }

      assertTrue(shown.toString().contains("status 400. (\"Unclosed character class"), shown.toString());
      assertEquals(List.of("No results found"), r.messages);
      assertTrue(r.items.isEmpty());
   }

   @Test
   void unreadableReplyGivesTheNotReadableError()
   {
      // The lines endpoint gets no f parameter, so it resolves the workspace folder itself, finds
      // no regular file and replies {"ok":false} with no items, which the service cannot read as
      // search results.
      Recorder r = search(server.getLinesEndpoint(), "BANKING", "balance", false);

      assertEquals(List.of("The search results cannot be read."), r.errors);
   }
}
