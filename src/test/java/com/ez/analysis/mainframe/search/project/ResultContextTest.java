/*
 * Checks the context that the Search in Files view gives the browser when a result file or one of
 * its lines is selected. It reads the newest "context:" entry the browser printed. Each test
 * launches the view through Ui and runs a search. It then selects entries of the result-file list
 * (list 2) or rows of the occurrences table and matches substrings of that context. Each launch
 * first closes the previous view, and the last one is closed after all tests.
 */
package com.ez.analysis.mainframe.search.project;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ResultContextTest
{
   @AfterAll
   static void closeView()
   {
      Ui.close();
   }

   /** The last context that the view set, as the browser printed it. */
   private static String lastContext()
   {
      String output = Ui.output();
      // lastIndexOf picks the newest entry, because the output has built up since launch. The
      // substring ends at that entry's newline, so at least one newline-terminated context must
      // have been printed, or substring throws.
      int at = output.lastIndexOf("context: ");
      return output.substring(at, output.indexOf('\n', at));
   }

   @Test
   void selectingAFileSetsTheContextOfItsProgramIncludeJobOrMap() throws Exception
   {
      Ui.launch("BANKING");
      Ui.search("acct");
      // The selections below rely on this order: index 0 is the job, 1 the map, 2 the program and
      // 3 the copybook.
      assertArrayEquals(new String[] { "ACCTJOB.jcl", "ACCTMAP.bms", "ACCTPGM.cbl", "ACCTREC.cpy" }, Ui.items(2));

      Ui.select(Ui.list(2), 2);
      assertTrue(lastContext().contains("inputs=[EZObjectType [project BANKING, program ACCTPGM (id 1, type 1)]] "
         + "selection=[[COBOL Program File BANKING\\cobol\\ACCTPGM.cbl]]"), lastContext());
      // The input is now a program, not a project, so the browser's project action stays disabled.
      assertFalse(Ui.button("Run Search in Files on the selection").getEnabled(), "a program is not a project");

      Ui.select(Ui.list(2), 3);
      assertTrue(lastContext().contains("inputs=[EZSourceInclude [project BANKING, include ACCTREC (path 2), program type 1]]"), lastContext());

      Ui.select(Ui.list(2), 0);
      assertTrue(lastContext().contains("job ACCTJOB (id 1, member ACCTJOB, scheduled as ACCTD01)"), lastContext());

      Ui.select(Ui.list(2), 1);
      assertTrue(lastContext().contains("map ACCTMAP (id 2, map set ACCTSET)]] selection=[[BMS File"), lastContext());
   }

   @Test
   void selectingALineOfACobolFileSetsItsSourceSelection() throws Exception
   {
      Ui.launch("BANKING");
      Ui.search("acct-balance");
      Ui.select(Ui.list(2), 0);
      Ui.selectRow(1);

      assertTrue(lastContext().contains("inputs=[EZCobolSrcSelectionType [source selection BANKING\\cobol\\ACCTPGM.cbl lines 12-12: "
         + "ADD 100 TO ACCT-BALANCE., project BANKING]]"), lastContext());

      Ui.select(Ui.list(2), 1);
      Ui.selectRow(0);
      assertTrue(lastContext().contains("source selection BANKING\\copy\\ACCTREC.cpy lines 4-4"), "copybooks are COBOL too: " + lastContext());
   }
}
