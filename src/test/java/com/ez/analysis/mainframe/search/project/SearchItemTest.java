/*
 * Checks two conversions. SearchItem.fromJSON turns one item of a search reply into a result
 * entry, and TypeConvertor maps a (type code, is-file) pair to an editor id or a program type. The
 * json helper lets the test texts use single quotes by turning every one into a double quote. No
 * value in these texts can therefore contain an apostrophe.
 */
package com.ez.analysis.mainframe.search.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ez.internal.utils.Pair;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.jupiter.api.Test;

class SearchItemTest
{
   private static JsonObject json(String text)
   {
      return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
   }

   @Test
   void readsAFileItemWithItsPathOffsetsAndType()
   {
      // The path travels as Base64 of its UTF-8 bytes, and fromJSON decodes it back to the plain
      // path.
      String path = Base64.getEncoder().encodeToString("BANKING\\cobol\\ACCTPGM.cbl".getBytes(StandardCharsets.UTF_8));
      SearchItem item = SearchItem.fromJSON(json("{'id': 3, 'error': null, 'term': 'ACCT', 'path': '" + path + "', "
         + "'offsets': [[{'start': 10, 'end': 14}], [], [{'start': 40, 'end': 44}]], 'dbType': {'id': 1, 'fld': true}}"));

      assertEquals("BANKING\\cobol\\ACCTPGM.cbl", item.getPath());
      assertEquals("ACCT", item.getTerm());
      // The offsets hold one list of ranges per occurrence. The empty middle list is dropped, so
      // the third occurrence becomes index 1 and toDisplay counts 2.
      assertEquals(2, item.getOffsets().size(), "the empty occurrence is dropped");
      assertEquals(40, item.getOffsets().get(1).get(0).getStart());
      assertEquals(44, item.getOffsets().get(1).get(0).getEnd());
      // The dbType id comes back as a string, and fld becomes the Boolean second half of the pair.
      assertEquals("1", item.getTypeInfo().getFirst());
      assertEquals(Boolean.TRUE, item.getTypeInfo().getSecond());
      assertEquals("BANKING\\cobol\\ACCTPGM.cbl (2)", item.toDisplay());

      // [[]] leaves no occurrence at all, yet the item is still built and shows a count of 0.
      item = SearchItem.fromJSON(json("{'id': 4, 'error': null, 'term': 'ACCT', 'path': '" + path + "', 'offsets': [[]]}"));
      assertEquals("BANKING\\cobol\\ACCTPGM.cbl (0)", item.toDisplay(), "no offsets left");
   }

   @Test
   void readsTheNoResultsErrorAsTheViewersMessage()
   {
      // The 'no.results' error key becomes the message text, and toDisplay shows that message
      // where a file would show its path.
      SearchItem item = SearchItem.fromJSON(json("{'id': 0, 'error': 'no.results', 'term': null, 'path': null}"));

      assertNull(item.getPath());
      assertEquals("No results found", item.getErrMsg());
      assertEquals("No results found", item.toDisplay());
   }

   @Test
   void rejectsMalformedItems()
   {
      // An item is rejected as null when the path key is missing, when the path is not valid
      // Base64, or when an offset range lacks its end.
      assertNull(SearchItem.fromJSON(json("{'id': 1, 'error': null, 'term': 'X'}")), "no path key");
      assertNull(SearchItem.fromJSON(json("{'id': 1, 'error': null, 'term': 'X', 'path': '%%%'}")), "path not Base64");
      assertNull(SearchItem.fromJSON(json("{'id': 1, 'error': null, 'term': 'X', 'path': null, 'offsets': [[{'start': 1}]]}")));
   }

   @Test
   void typeConvertorReadsTheFileOrTheFolderTable()
   {
      // The same code 28 gives the JCL editor for a file and the Natural editor for a folder. Code
      // 2 and a non-numeric code give null.
      assertEquals("com.ez.mainframe.editors.jcl.JCLEditor", TypeConvertor.convertToEditorType(new Pair<>("28", true)));
      assertEquals("com.ez.mainframe.editors.natural.NaturalEditor", TypeConvertor.convertToEditorType(new Pair<>("28", false)));
      assertNull(TypeConvertor.convertToEditorType(new Pair<>("2", true)));
      assertNull(TypeConvertor.convertToEditorType(new Pair<>("x", true)));
      // Code 70 as a file gives program type 1, while a folder gets no program type.
      assertEquals(Integer.valueOf(1), TypeConvertor.convertToProgramType(new Pair<>("70", true)));
      assertNull(TypeConvertor.convertToProgramType(new Pair<>("1", false)), "folders have no program type");
   }
}
