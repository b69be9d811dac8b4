/*
 * Drives every search the view offers through Ui, against the sample workspace's search server.
 * Results are read from the project list (index 1), the file list (index 2), the occurrences table
 * and what the host printed. A project entry reads "NAME (files, occurrences)", as the "Results: 3
 * files, 18 occurrences" line beside "PAYROLL (3, 18)" shows; a bare name has none. fileTypes
 * scripts the modal File Types dialog from work queued before it opens. searchWithAnEmptyReply
 * swaps in a local HTTP server whose request bodies can be read. Tests that replace a service
 * restore the sample one in a finally block, so later tests keep a working service.
 */
package com.ez.analysis.mainframe.search.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ez.eclient.service.rsrv.fileservice.FileServerService;
import com.ez.eclient.service.rsrv.search.SearchInFilesService;
import com.ez.internal.utils.ServiceUtils;
import com.ez.workspace.gotosource.IGoToSourceService;
import com.ez.workspace.model.EZWorkspace;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test for each job of the Search in Files view, through its widgets.
 */
class SearchJobsTest
{
   @AfterAll
   static void closeView()
   {
      Ui.close();
   }

   /** Whether the search options take space in the view's vertical sash. */
   private static boolean optionsShown()
   {
      Control area = Ui.pattern();
      // Climbs from the pattern field to the child of a vertical SashForm, so the pattern field
      // must sit under such a sash. That child's height drops to zero when the sash hides the
      // options.
      while (!(area.getParent() instanceof SashForm) || (area.getParent().getStyle() & SWT.VERTICAL) == 0) {
         area = area.getParent();
      }
      return area.getSize().y > 0;
   }

   @Test
   void eachSearchOptionReachesTheSearch() throws Exception
   {
      Ui.launch("BANKING");
      assertFalse(Ui.button("Search").getEnabled());
      // Blank text counts as no pattern, so Search stays disabled.
      Ui.pattern().setText("   ");
      assertFalse(Ui.button("Search").getEnabled(), "a blank pattern cannot be searched");

      Ui.pattern().setText("audit");
      // A Return traversal in the pattern field starts the search, as the Search button does.
      Ui.enter(Ui.pattern(), SWT.Traverse);
      // "audit" occurs only in comments, so the default search finds nothing.
      assertArrayEquals(new String[] { "No results found" }, Ui.items(2), "the pattern is only in comments");

      Ui.click(Ui.button("Search in comments"));
      // Return in the file-names field also starts a search, which now includes comments and finds
      // the job and the program.
      Ui.enter(Ui.fileNames(), SWT.Traverse);
      assertArrayEquals(new String[] { "ACCTJOB.jcl", "ACCTPGM.cbl" }, Ui.items(2));

      Ui.click(Ui.button("Case sensitive"));
      Ui.search("Balance");
      assertArrayEquals(new String[] { "BANKING (1, 1)" }, Ui.items(1));
      // Case sensitivity is switched off again, so the regular-expression searches below ignore
      // case.
      Ui.click(Ui.button("Case sensitive"));

      Ui.click(Ui.button("Regular expression"));
      Ui.search("ACCT-[NS]");
      assertArrayEquals(new String[] { "BANKING (1, 2)" }, Ui.items(1));

      // The file-name filter is a regular expression too, so ^ACCTP keeps only ACCTPGM.cbl.
      Ui.fileNames().setText("^ACCTP");
      Ui.search("ACCT-[A-Z]+");
      assertArrayEquals(new String[] { "ACCTPGM.cbl" }, Ui.items(2));
   }

   @Test
   void theToggleHidesAndShowsTheOptionsAndTheStateKeepsTheChoice() throws Exception
   {
      Ui.launch("BANKING");
      // The first button with the TOGGLE style is taken as the options toggle.
      Button toggle = Ui.all(Button.class, b -> (b.getStyle() & SWT.TOGGLE) != 0).get(0);
      assertTrue(optionsShown());

      Ui.click(toggle);
      assertFalse(optionsShown());
      assertEquals("Show the search options", toggle.getToolTipText());

      // Show again re-creates the viewer and keeps the collapsed choice. The toggle is looked up
      // again afterwards because the new viewer has new widgets.
      Ui.click(Ui.button("Show again"));
      assertFalse(optionsShown(), "collapsed again when the viewer is re-created");
      toggle = Ui.all(Button.class, b -> (b.getStyle() & SWT.TOGGLE) != 0).get(0);
      Ui.click(toggle);
      assertTrue(optionsShown());
   }

   /**
    * Clicks "File Types...", then presses the dialog's buttons once it is open; "!OK" checks that
    * OK is disabled.
    */
   private static void fileTypes(String... steps)
   {
      // The dialog's event loop swallows what the steps throw, so it is kept and thrown here, and
      // the dialog is closed if a step failed before closing it.
      Throwable[] failure = new Throwable[1];
      // The steps are queued before the click opens the modal dialog. The dialog's own event loop
      // runs them once it is open, while Ui.click waits inside it.
      Ui.display.asyncExec(() -> {
         Shell dialog = List.of(Ui.display.getShells()).stream().filter(s -> "File Types".equals(s.getText())).findFirst().get();
         try {
            for (String step : steps) {
               if (step.equals("!OK")) {
                  assertFalse(Ui.all(dialog, Button.class, b -> "OK".equals(b.getText())).get(0).getEnabled(), "OK after None");
                  continue;
               }
               Button button = Ui.all(dialog, Button.class, b -> step.equals(b.getText())).get(0);
               // Check boxes are flipped before the Selection event, because notifying listeners
               // alone does not change a button's state.
               if ((button.getStyle() & SWT.CHECK) != 0) {
                  button.setSelection(!button.getSelection());
               }
               button.notifyListeners(SWT.Selection, new Event());
            }
         }
         catch (Throwable t) {
            failure[0] = t;
            dialog.dispose();
         }
      });
      // Returns only after the dialog has closed, whether by OK, Cancel or the dispose in the
      // catch block.
      Ui.click(Ui.button("File Types..."));
      // The stored failure is rethrown on the test thread, so a failed step fails the test.
      if (failure[0] != null) {
         throw new AssertionError(failure[0]);
      }
   }

   /**
    * Searches the pattern with a search service that answers with no item at all, and returns the
    * bodies of its requests; the sample workspace's service is registered again after.
    */
   private static List<String> searchWithAnEmptyReply(String pattern) throws IOException
   {
      List<String> bodies = new CopyOnWriteArrayList<>();
      // Port 0 lets the system pick a free loopback port, which getAddress reads back to build the
      // service URL.
      HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      empty.createContext("/search", exchange -> {
         // The handler runs on the server's thread, so the bodies go into a CopyOnWriteArrayList
         // that the test thread then reads.
         bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
         // A reply with no items, written with single quotes that are swapped for double quotes.
         byte[] reply = "{'qid': 'q', 'page': 0, 'next': -1, 'items': [], 'summary': {'files': 0, 'occ': 0}}".replace('\'', '"')
            .getBytes(StandardCharsets.UTF_8);
         exchange.sendResponseHeaders(200, reply.length);
         exchange.getResponseBody().write(reply);
         exchange.close();
      });
      empty.start();
      InetSocketAddress address = empty.getAddress();
      ServiceUtils.register(SearchInFilesService.class,
         new SearchInFilesService("http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/search"));
      try {
         Ui.search(pattern);
      }
      finally {
         empty.stop(0);
         // The sample server's service is registered again even if the search throws.
         ServiceUtils.register(SearchInFilesService.class, new SearchInFilesService(Ui.server.getSearchEndpoint()));
      }
      return bodies;
   }

   @Test
   void theFileTypeDialogChoosesTheTypesThatAreSearched() throws Exception
   {
      Ui.launch("BANKING");
      Ui.pattern().setText("acct");
      // The field's text for the default choice, kept to compare against after Cancel and after
      // All.
      String all = Ui.text("The file types that are searched").getText();

      // None leaves nothing checked, so OK is disabled. Checking JCL and then pressing Cancel must
      // leave the earlier choice in place.
      fileTypes("None", "!OK", "JCL", "Cancel");
      assertEquals(all, Ui.text("The file types that are searched").getText(), "cancel keeps the old choice");

      // BMS is toggled twice and ends unchecked, so JCL is the only type searched.
      fileTypes("None", "JCL", "BMS", "BMS", "OK");
      assertEquals("JCL", Ui.text("The file types that are searched").getText());
      Ui.click(Ui.button("Search"));
      assertArrayEquals(new String[] { "ACCTJOB.jcl" }, Ui.items(2));

      fileTypes("None", "MFS", "JCL Procedure", "OK");
      String body = searchWithAnEmptyReply("acct").get(0);
      // Each chosen type is sent as a "code,isFile" string. MFS and JCL Procedure both use code
      // 31, one as a file and one as a folder.
      assertTrue(body.contains("\"31,true\"") && body.contains("\"31,false\""), "MFS files and JCL procedure folders share code 31: " + body);

      fileTypes("All", "OK");
      assertEquals(all, Ui.text("The file types that are searched").getText());
   }

   @Test
   void aSearchInPreviousResultsOnlyLooksInTheFilesFoundBefore() throws Exception
   {
      Ui.launch("BANKING", "PAYROLL");
      Ui.search("copy");
      // Each project has one file that contains "copy".
      assertArrayEquals(new String[] { "BANKING (1, 1)", "PAYROLL (1, 1)" }, Ui.items(1));

      Ui.click(Ui.button("Search in previous results"));
      Ui.search("balance");
      // With previous results on, only the files found before are searched. BANKING finds 3
      // occurrences of balance in ACCTPGM.cbl, and PAYROLL finds none.
      assertArrayEquals(new String[] { "BANKING (1, 3)", "PAYROLL" }, Ui.items(1));
      assertArrayEquals(new String[] { "ACCTPGM.cbl" }, Ui.items(2));

      // A second click turns the option off, so all of BANKING is searched again: 3 files and 5
      // occurrences.
      Ui.click(Ui.button("Search in previous results"));
      Ui.search("balance");
      assertArrayEquals(new String[] { "BANKING (3, 5)", "PAYROLL" }, Ui.items(1));
   }

   @Test
   void theResultsListProjectsFilesAndLinesWithTheTermsInBold() throws Exception
   {
      Ui.launch("PAYROLL", "BANKING", "INVENTORY");
      Ui.search("pay");

      // The projects are listed by name whatever order the inputs were given in. Only PAYROLL has
      // counts.
      assertArrayEquals(new String[] { "BANKING", "INVENTORY", "PAYROLL (3, 18)" }, Ui.items(1));
      assertEquals("Results: 3 files, 18 occurrences", resultsLine());
      // The host's audit entry names the projects in sorted order, joined by commas.
      assertTrue(Ui.output().contains("audit: Search in Files (112) projects: BANKING,INVENTORY,PAYROLL"), Ui.output());
      Ui.select(Ui.list(1), 2);
      assertArrayEquals(new String[] { "PAYCALC.cbl", "PAYJOB.jcl", "PAYREC.cpy" }, Ui.items(2));
      assertEquals("Files: 3", Ui.all(org.eclipse.swt.widgets.Label.class, l -> l.getText().startsWith("Files:")).get(0).getText());
      // A go-to-source contributor that claims any path ending in .jcl. While it is registered,
      // selecting PAYJOB.jcl leaves the table hidden.
      IGoToSourceService opensJobs = paths -> paths.keySet().iterator().next().endsWith(".jcl");
      EZWorkspace.getInstance().getViewSourceContributors().add(opensJobs);
      try {
         Ui.select(Ui.list(2), 1);
         assertFalse(Ui.table().getVisible(), "a file that a contributor opens is not read here");
      }
      finally {
         // The contributor is removed in finally, so it cannot affect later tests.
         EZWorkspace.getInstance().getViewSourceContributors().remove(opensJobs);
      }
      Ui.select(Ui.list(2), 2);
      assertTrue(Ui.table().getVisible(), "the next file's lines are shown again");
      assertEquals(List.of("1|01  PAY-RECORD.", "2|05  PAY-GROSS           PIC S9(7)V99.", "3|05  PAY-TAX             PIC S9(7)V99.",
         "4|05  PAY-NET             PIC S9(7)V99."), Ui.rows());
      // The bold ranges of a row are read from the styled-label data key on the table item.
      // Exactly one range covers "PAY" and uses a bold font.
      StyleRange[] bold = (StyleRange[]) Ui.table().getItem(1).getData("org.eclipse.jfacestyled_label_key_1");
      assertEquals(1, bold.length);
      assertEquals("PAY", Ui.table().getItem(1).getText(1).substring(bold[0].start, bold[0].start + bold[0].length));
      assertTrue((bold[0].font.getFontData()[0].getStyle() & SWT.BOLD) != 0);

      Ui.select(Ui.list(1), 0);
      // BANKING has no "pay", so its file list holds only the error item, and the table is
      // emptied.
      assertArrayEquals(new String[] { "No results found" }, Ui.items(2));
      assertEquals(0, Ui.table().getItemCount(), "an error item clears the table");
   }

   private static String resultsLine()
   {
      return Ui.all(org.eclipse.swt.widgets.Text.class, t -> t.getText().startsWith("Results:")).get(0).getText();
   }

   @Test
   void aFileOpensInTheEditorOfItsTypeAtTheSelectedLine() throws Exception
   {
      Ui.launch("BANKING");
      Ui.search("balance");
      Ui.select(Ui.list(2), 1);
      Ui.selectRow(1);
      Ui.doubleClick(Ui.list(2));
      assertTrue(Ui.output().contains("open editor com.ez.mainframe.editors.cobol.CobolEditor on BANKING\\cobol\\ACCTPGM.cbl line 12 length 7 "
         + "offsets [400, 407] in project BANKING"), Ui.output());

      Ui.select(Ui.list(2), 0);
      Ui.table().deselectAll();
      Ui.enter(Ui.list(2), SWT.KeyDown);
      assertTrue(Ui.output().contains("open editor com.ez.mainframe.editors.bms.BMSEditor on BANKING\\bms\\ACCTMAP.bms line 0 length 0 offsets null"),
         Ui.output());
   }

   @Test
   void theBrowserRunsSearchInFilesOnASelectedResultProject() throws Exception
   {
      Ui.launch("BANKING", "PAYROLL");
      Ui.search("balance");
      Ui.select(Ui.list(1), 1);
      // Selecting a result project gives the browser a project input for it.
      assertTrue(Ui.output().contains("inputs=[EZSourceProjectInputType PAYROLL [project PAYROLL]] selection=[PAYROLL]"), Ui.output());

      Ui.click(Ui.button("Run Search in Files on the selection"));
      // The action starts a new view whose only input is PAYROLL and which has no results yet.
      assertArrayEquals(new String[] { "PAYROLL" }, Ui.list(0).getSelection());
      assertEquals(0, Ui.items(1).length, "a new view");
   }

   @Test
   void theResultsAreExportedToCsv(@TempDir Path folder) throws Exception
   {
      Ui.launch("BANKING", "INVENTORY");
      Ui.search("balance");
      Path csv = folder.resolve("results.csv");
      // The native chooser is answered by typing the path, so the export is written into the
      // temporary folder.
      Ui.answerFileChooser(csv.toString());
      Ui.click(Ui.button("Export the results to a CSV file"));
      // The export finishes in the background. Events are dispatched until the host prints "export
      // done" or 10 seconds pass.
      long end = System.currentTimeMillis() + 10000;
      while (!Ui.output().contains("export done") && System.currentTimeMillis() < end) {
         Ui.settle();
      }

      assertTrue(Ui.output().contains("export done: " + csv), Ui.output());
      List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
      // The file starts with "label;value" header rows, and row index 7 is blank, just before the
      // results.
      assertEquals(List.of("Containing text:;balance", "File names:;"), lines.subList(0, 2));
      assertEquals("", lines.get(7));
      assertTrue(lines.contains("BANKING;ACCTPGM.cbl;BANKING\\cobol\\ACCTPGM.cbl;(14, 21);\"           DISPLAY 'Balance updated'.\""), lines.toString());
      assertTrue(lines.contains("INVENTORY;No results found"), lines.toString());
      // The 8 leading rows, one row for each of BANKING's 5 occurrences of balance, and one
      // no-results row for INVENTORY.
      assertEquals(8 + 5 + 1, lines.size());
   }

   @Test
   void errorsAreShownAndTheViewStaysUsable() throws Exception
   {
      Ui.launch("BANKING");
      try {
         // With no search service registered, the file list shows the error, and Search is enabled
         // again.
         ServiceUtils.register(SearchInFilesService.class, null);
         Ui.search("balance");
         assertArrayEquals(new String[] { "The search service is not available." }, Ui.items(2));
         assertTrue(Ui.button("Search").getEnabled());

         // Pointing the search service at the lines endpoint gives a reply that cannot be read as
         // search results.
         ServiceUtils.register(SearchInFilesService.class, new SearchInFilesService(Ui.server.getLinesEndpoint()));
         Ui.search("balance");
         assertArrayEquals(new String[] { "The search results cannot be read." }, Ui.items(2));

         ServiceUtils.register(SearchInFilesService.class, new SearchInFilesService(Ui.server.getSearchEndpoint()));
         Ui.click(Ui.button("Regular expression"));
         // An invalid regular expression ends as no results rather than as an error message.
         Ui.search("ACCT-[");
         assertArrayEquals(new String[] { "No results found" }, Ui.items(2));
         Ui.click(Ui.button("Regular expression"));

         searchWithAnEmptyReply("balance");
         // An empty reply still lists BANKING, without counts, and gives its file list the
         // no-results item.
         assertArrayEquals(new String[] { "BANKING" }, Ui.items(1), "a project that the reply gives no item");
         assertArrayEquals(new String[] { "No results found" }, Ui.items(2));
         assertTrue(Ui.button("Search").getEnabled());

         ServiceUtils.register(FileServerService.class, null);
         Ui.search("balance");
         // Without a file service, the table shows one row for the first file, ACCTMAP.bms, with
         // an empty line column and the error text.
         assertEquals(List.of("|Cannot read the lines of BANKING\\bms\\ACCTMAP.bms"), Ui.rows());
         Ui.select(Ui.list(2), 1);
         Ui.selectRow(0);
         // The selected error row of a COBOL file gives the browser no source selection.
         assertTrue(Ui.output().trim().endsWith("context: none"), "the error row of a COBOL file is no source line");
         Ui.doubleClick(Ui.table());
         assertTrue(Ui.output().contains("open editor com.ez.mainframe.editors.cobol.CobolEditor on BANKING\\cobol\\ACCTPGM.cbl line 0 length 0 offsets null"),
            Ui.output());
      }
      finally {
         // Both sample services are restored even if an assertion above fails.
         ServiceUtils.register(SearchInFilesService.class, new SearchInFilesService(Ui.server.getSearchEndpoint()));
         ServiceUtils.register(FileServerService.class, new FileServerService(Ui.server.getLinesEndpoint()));
      }
      Ui.search("balance");
      // With the file service back, the map's occurrence row is read again.
      assertEquals(List.of("3|BALANCE  DFHMDF POS=(5,10),LENGTH=12,ATTRB=PROT"), Ui.rows());
   }

   @Test
   void reCreatingTheViewerRestoresTheOptionsTypesAndResults() throws Exception
   {
      Ui.launch("BANKING", "PAYROLL");
      fileTypes("None", "COBOL", "COBOL Include", "OK");
      Ui.click(Ui.button("Case sensitive"));
      Ui.fileNames().setText("ACC|PAY");
      Ui.search("BALANCE");
      // Case-sensitive BALANCE, limited to COBOL and COBOL Include files whose names match ACC or
      // PAY, is found 3 times in 2 BANKING files.
      assertArrayEquals(new String[] { "BANKING (2, 3)", "PAYROLL" }, Ui.items(1));

      // Re-creating the viewer restores the pattern, the file names, both options, the chosen
      // types and the results.
      Ui.click(Ui.button("Show again"));
      assertEquals("BALANCE", Ui.pattern().getText());
      assertEquals("ACC|PAY", Ui.fileNames().getText());
      assertTrue(Ui.button("Case sensitive").getSelection());
      assertFalse(Ui.button("Regular expression").getSelection());
      // The types field joins the chosen type names with a comma and a space.
      assertEquals("COBOL, COBOL Include", Ui.text("The file types that are searched").getText());
      assertArrayEquals(new String[] { "BANKING (2, 3)", "PAYROLL" }, Ui.items(1));
      assertEquals("Results: 2 files, 3 occurrences", resultsLine());

      Ui.select(Ui.list(1), 0);
      assertArrayEquals(new String[] { "ACCTPGM.cbl", "ACCTREC.cpy" }, Ui.items(2));
   }
}
