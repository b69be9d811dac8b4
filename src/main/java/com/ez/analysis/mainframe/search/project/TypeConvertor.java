/*
 * Maps a numeric code, carried as text in the first half of a Pair, to either an editor ID or a
 * program type, using lookup tables rebuilt on every call. For editor IDs the Boolean half chooses
 * the table: true means the file table, false the folder table. Program types come only from a
 * file-table lookup. A code that does not parse as an integer, or is absent from the chosen table,
 * yields null, so callers must handle null. Both methods are static and share no state.
 */
package com.ez.analysis.mainframe.search.project;

import com.ez.internal.utils.Pair;
import com.ez.mainframe.editors.aauto.AAutoEditor;
import com.ez.mainframe.editors.adsd.ADSDEditor;
import com.ez.mainframe.editors.adsmap.ADSMapEditor;
import com.ez.mainframe.editors.adsp.ADSProcessEditor;
import com.ez.mainframe.editors.assembler.AssemblerEditor;
import com.ez.mainframe.editors.bms.BMSEditor;
import com.ez.mainframe.editors.cobol.CobolEditor;
import com.ez.mainframe.editors.ddcl.DDCLEditor;
import com.ez.mainframe.editors.jcl.JCLEditor;
import com.ez.mainframe.editors.natural.NaturalEditor;
import com.ez.mainframe.editors.naturalmap.NaturalMapEditor;
import com.ez.mainframe.editors.pl1.PL1Editor;
import com.ez.mainframe.editors.scl.SCLEditor;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains methods used to find editor id and program type associated with the search content ID
 */
public class TypeConvertor
{    
    public static final String COPYRIGHT =
            "\n" + "\n" + "Licensed Materials - Property of IBM" +
                    "\n" + "5737-B16" + 
                    "\n" + "© Copyright IBM Corp. 2003, 2016." +
                    "\n" + "US Government Users Restricted Rights - Use, duplication or disclosure" + 
                    "\n" + "restricted by GSA ADP Schedule Contract with IBM Corp." + "\n" + "\n";

    /**
     * Find and return the editor ID associated with the search content ID
     * 
     * @param dbTypeInfo Pair<String, Boolean> - search content ID discovered for a file
     * 
     * @return String - editor ID
     */
    public static String convertToEditorType(Pair<String, Boolean> dbTypeInfo)
    {
        // Stays null when the code cannot be parsed or has no entry, and that null is what the
        // caller receives.
        String editorId = null;

        /**
         * Mappings between file search content ID - viewer ID
         */
        Map<Integer, String> fileMappings = new HashMap<Integer, String>() {

           {
                // Several codes share one editor, for example 1, 52 to 55, 67 and 70 to 72 all
                // open the Cobol editor. Codes are looked up only in the table the flag selects,
                // so the same number can mean different things: 28 here gives the JCL editor, but
                // 28 in the folder table gives the Natural editor.
                put(1, CobolEditor.COBOL_EDITOR_ID);
                put(3, BMSEditor.BMS_EDITOR_ID);
                put(5, JCLEditor.JCL_EDITOR_ID);
                put(17, PL1Editor.PL1_EDITOR_ID);
                put(19, NaturalEditor.NATURAL_EDITOR_ID);
                put(20, NaturalEditor.NATURAL_EDITOR_ID);
                put(21, NaturalMapEditor.NATURALMAP_EDITOR_ID);
                put(22, NaturalEditor.NATURAL_EDITOR_ID);
                put(28, JCLEditor.JCL_EDITOR_ID);
                put(46, JCLEditor.JCL_EDITOR_ID);
                put(47, JCLEditor.JCL_EDITOR_ID);
                put(48, JCLEditor.JCL_EDITOR_ID);
                put(49, AssemblerEditor.ASSEMBLER_EDITOR_ID);
                put(52, CobolEditor.COBOL_EDITOR_ID);
                put(53, CobolEditor.COBOL_EDITOR_ID);
                put(54, CobolEditor.COBOL_EDITOR_ID);
                put(55, CobolEditor.COBOL_EDITOR_ID);
                put(56, ADSProcessEditor.ADSP_EDITOR_ID);
                put(57, ADSDEditor.ADSD_EDITOR_ID);
                put(58, ADSMapEditor.ADSMAP_EDITOR_ID);
                put(66, AAutoEditor.AAUTO_EDITOR_ID);
                put(67, CobolEditor.COBOL_EDITOR_ID);
                put(68, SCLEditor.SCL_EDITOR_ID);
                put(69, DDCLEditor.DDCL_EDITOR_ID );
                put(70, CobolEditor.COBOL_EDITOR_ID);
                put(71, CobolEditor.COBOL_EDITOR_ID);
                put(72, CobolEditor.COBOL_EDITOR_ID);
            }
        };

        /**
         * Mappings between db code for folder (name of folder) - viewer fileId
         */
        Map<Integer, String> folderMappings = new HashMap<Integer, String>() {

            {
                // Codes in this table are matched only when the Boolean flag is false, for example
                // ("24", false) gives the PL1 editor.
                put(23, CobolEditor.COBOL_EDITOR_ID);
                put(24, PL1Editor.PL1_EDITOR_ID);
                put(28, NaturalEditor.NATURAL_EDITOR_ID);
                put(29, JCLEditor.JCL_EDITOR_ID);
                put(30, JCLEditor.JCL_EDITOR_ID);
                put(31, JCLEditor.JCL_EDITOR_ID);
                put(32, ADSProcessEditor.ADSP_EDITOR_ID);
                put(35, AssemblerEditor.ASSEMBLER_EDITOR_ID);
                put(36, AssemblerEditor.ASSEMBLER_EDITOR_ID);
                put(37, AssemblerEditor.ASSEMBLER_EDITOR_ID);
                put(58, CobolEditor.COBOL_EDITOR_ID);
            }
        };

        // The Boolean is auto-unboxed here, so a null flag throws NullPointerException before any
        // lookup happens.
        Map<Integer, String> mapping = dbTypeInfo.getSecond() ? fileMappings : folderMappings;

        try
        {
            // Integer.parseInt accepts only a plain integer: "5" becomes 5 and resolves to the JCL
            // editor. Text such as "abc", " 5" or a null string throws NumberFormatException,
            // which is swallowed, so the result stays null.
            editorId = mapping.get(Integer.parseInt(dbTypeInfo.getFirst()));
        }
        catch (NumberFormatException e)
        {
        }

        return editorId;
    }

    /**
     * Find and return the program type associated with the search content ID of a selected file
     * from the Mainframe Search View
     * 
     * @param typeInfo Pair<String, Boolean> - search content ID discovered for a file
     * 
     * @return Integer - program type
     */
    public static Integer convertToProgramType(Pair<String, Boolean> typeInfo)
    {
        // Null is returned for folder entries, for unparsable codes and for codes with no entry.
        Integer programType = null;

        /**
         * Mappings between file search content ID - program type
         */
        Map<Integer, Integer> programMappings = new HashMap<Integer, Integer>() {

            {
                // Every code that maps to program type 1 also opens the Cobol editor in the file
                // table. Codes 33 and 51 have a program type but no file-table editor, so such a
                // file gets a type while its editor ID is null.
                put(1, 1);
                put(17, 2);
                put(19, 3);
                put(33, 7);
                put(49, 8);
                put(51, 9);
                put(52, 1);
                put(53, 1);
                put(54, 1);
                put(55, 1);
                put(56, 10);
                put(57, 11);
                put(67, 1);
                put(68, 13);
                put(69, 14);
                put(70, 1);
                put(71, 1);
                put(72, 1);
            }
        };

        // With the flag false no parsing happens at all, so ("1", false) returns null even though
        // "1" has a file mapping.
        if (typeInfo.getSecond())
        {
            try
            {
                // For example "17" parses to 17 and yields program type 2.
                programType = programMappings.get(Integer.parseInt(typeInfo.getFirst()));
            }
            catch (NumberFormatException e)
            {
            }
        }

        return programType;

    }
    
}
