/*
 * One search result, read from a JSON object. It holds an id, the file path, match offsets grouped
 * in lists, an error message, the search term and database type info. fromJSON decodes the Base64
 * path with the platform default charset and keeps only non-empty offset groups. It reads dbType
 * only when there is no error and turns any parse exception into a null item. toDisplay and
 * toString render the parsed fields; the setters and addOffsets fill them by hand.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.analysis.mainframe.search.internal.Messages;
import com.ez.internal.utils.Pair;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonString;
import javax.json.JsonValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchItem
{

   public static final String COPYRIGHT =
      "\n\nLicensed Materials - Property of Sample Vendor\n" + //$NON-NLS-1$
      "5737-B16\n" + //$NON-NLS-1$
      "\u00A9 Copyright Sample Vendor Inc. 2003, 2016.\n" + //$NON-NLS-1$
      "US Government Users Restricted Rights - " + //$NON-NLS-1$
      "Use, duplication or disclosure\n" + //$NON-NLS-1$
      "restricted by GSA ADP Schedule Contract with Sample Vendor Inc.\n\n"; //$NON-NLS-1$
   private static final Logger L = LoggerFactory.getLogger(SearchItem.class);

   /**
    * A start and end offset pair, fixed once built.
    */
   public static class OffsetInfo
   {
      private int start;
      private int end;

      public OffsetInfo(int start, int end)
      {
         this.start = start;
         this.end = end;
      }

      public int getStart()
      {
         return start;
      }

      public int getEnd()
      {
         return end;
      }
   }

   private int id;
   private String path;
   /**
    * Each inner list is one group of offsets; the field stays null until a first group is added.
    */
   private List<List<OffsetInfo>> offsets;
   private String errMsg;
   private Pair<String, Boolean> dbType;
   private String term;

   public SearchItem()
   {
   }

   public void setId(int id)
   {
      this.id = id;
   }

   public void setPath(String path)
   {
      this.path = path;
   }

   /**
    * Each array becomes one new group appended after existing ones; empty arrays are kept, unlike
    * in fromJSON.
    */
   public void addOffsets(List<OffsetInfo[]> offsets)
   {
      if (this.offsets == null) {
         this.offsets = new ArrayList<List<OffsetInfo>>();
      }
      for (OffsetInfo[] arrayOff : offsets) {
         List<OffsetInfo> offsetsList = new ArrayList<OffsetInfo>();
         for (OffsetInfo off : arrayOff) {
            offsetsList.add(off);
         }
         this.offsets.add(offsetsList);
      }
   }

   public String getPath()
   {
      return path;
   }

   public List<List<OffsetInfo>> getOffsets()
   {
      return offsets;
   }

   public String getErrMsg()
   {
      return errMsg;
   }

   public void setErrMsg(String errMsg)
   {
      this.errMsg = errMsg;
   }

   public String toDisplay()
   {
      // Shows the path with its group count, for example "X (2)", or "X (0)" when no offsets were
      // read. Without a path it shows errMsg.
      return path != null ? path + " (" + (offsets != null ? offsets.size() : 0) + ")" : errMsg;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();
      if (path != null && !path.isEmpty()) {
         // The id is written directly before the path, so id 5 with path a.cbl and one offset pair
         // gives "5a.cbl: {[1,4]}".
         sb.append(id).append(path).append(": {");
      }
      if (offsets != null) {
         for (List<OffsetInfo> arrayOff : offsets) {
            for (OffsetInfo offset : arrayOff) {
               sb.append("[").append(offset.start).append(",");
               sb.append(offset.end).append("]");
            }
         }
      }
      if (sb.length() != 0) {
         sb.append("}");
      }
      return sb.toString();
   }

   public void setTypeInfo(String dbTypeId, String dbTypeIdForFile)
   {
      // Boolean.valueOf gives true only for "true" in any letter case; null or other text gives
      // false.
      dbType = new Pair<String, Boolean>(dbTypeId, Boolean.valueOf(dbTypeIdForFile));
   }

   public Pair<String, Boolean> getTypeInfo()
   {
      return dbType;
   }

   public void setTerm(String term)
   {
      this.term = term;
   }

   public String getTerm()
   {
      return term;
   }

   /**
    * A JSON null gives null; a missing key leaves val null and the call throws, which fromJSON
    * catches.
    */
   private static String getString(JsonObject data, String key)
   {
      JsonValue val = data.get(key);
      if (val.getValueType() != JsonValue.ValueType.NULL) {
         return ((JsonString) val).getString();
      }
      return null;
   }

   private static JsonString getJsonString(JsonObject data, String key)
   {
      JsonValue val = data.get(key);
      if (val.getValueType() != JsonValue.ValueType.NULL) {
         return (JsonString) val;
      }
      return null;
   }

   public static SearchItem fromJSON(JsonObject data)
   {
      SearchItem si = new SearchItem();

      try {
         // getInt throws when id is missing or not a number, so the whole item becomes null.
         si.id = data.getInt("id");
         si.errMsg = getString(data, "error");
         si.term = getString(data, "term");
         JsonString encodedPath = getJsonString(data, "path");
         if (encodedPath != null) {
            // The path arrives Base64-encoded; a malformed value throws and is caught below.
            byte[] bytes = Base64.getDecoder().decode(encodedPath.getString());
            si.path = new String(bytes, Charset.defaultCharset());
         }
         else
            si.path = null;

         // getJsonArray returns null when offsets is absent, which leaves offsets null.
         JsonArray outer = data.getJsonArray("offsets");
         if (outer != null) {
            for (int i = 0; i < outer.size(); i++) {
               JsonArray inner = outer.getJsonArray(i);
               if (inner != null) {
                  List<OffsetInfo> ofsList = new ArrayList<OffsetInfo>();
                  for (int j = 0; j < inner.size(); j++) {
                     JsonObject ofs = inner.getJsonObject(j);
                     int start = ofs.getInt("start");
                     int end = ofs.getInt("end");
                     OffsetInfo oi = new OffsetInfo(start, end);
                     ofsList.add(oi);
                  }
                  // Empty groups are dropped, so toDisplay counts only groups with at least one
                  // offset.
                  if (ofsList.size() > 0) {
                     if (si.offsets == null) {
                        si.offsets = new ArrayList<List<OffsetInfo>>();
                     }
                     si.offsets.add(ofsList);
                  }
               }
            }
         }

         // Type info is read only for items without an error.
         if (si.errMsg == null) {
            JsonObject dbto = data.getJsonObject("dbType");
            if (dbto != null) {
               // The numeric type id is kept as text, for example 42 becomes "42".
               String id = "" + dbto.getInt("id");
               boolean fld = dbto.getBoolean("fld");
               si.dbType = new Pair<String, Boolean>(id, fld);
            }
         }
         else {
            // The "no.results" marker is replaced by the localized text looked up for
            // MainframeSearchViewer.
            if ("no.results".equals(si.errMsg)) {
               si.errMsg = Messages.getString(MainframeSearchViewer.class, "no.results");
            }
         }
      }
      catch (Exception e) {
         L.error("could not parse search item from json object", e);
         // Any parse failure is logged and yields null rather than a partly filled item.
         si = null;
      }

      return si;
   }

}
