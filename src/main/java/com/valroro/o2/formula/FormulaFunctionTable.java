/*
 * Translates between numeric function ids and spreadsheet formula function names, and reports a
 * minimum and a maximum argument count for each known function. lookupFunctionById picks the name
 * and both bounds in one switch keyed by the id. lookupFunctionByName does the reverse with four
 * guarded if-else chains of exact string comparisons, laid out in ascending id order. For example,
 * SUM maps to 4 with bounds 1 and -1 in both directions. Results leave only through
 * caller-supplied sinks plus a boolean saying whether anything was written. stripXlfnPrefix
 * removes a leading "_xlfn." marker; neither lookup calls it, so callers must strip a name before
 * passing it in.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.Constants.TriState;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.text.ShortSink;

/**
 * Only static members appear here, and none of them reads or writes a field or an inherited
 * BaseValue member. Callers therefore use the class name and need no instance. Because the class
 * is package-private, code outside com.valroro.o2.formula cannot reach these lookups directly. The
 * three methods share no state, so they can be called in any order and any number of times.
 */
class FormulaFunctionTable extends BaseValue {

  /**
   * The prefix counts as leading only when lastIndexOfText reports 0, meaning the last occurrence
   * of "_xlfn." starts at the very first character. A name that contains the marker a second time
   * further along gets a later index and takes the pass-through path at the end instead. The
   * result is a new reference either way. Neither lookup method in this class calls this helper,
   * so callers that may receive prefixed names must run it first to get a match.
   */
  public static MutableString stripXlfnPrefix(MutableString name) {
    // Drops a leading "_xlfn." prefix
    if (ArchiveCodec.lastIndexOfText(name, "_xlfn.") == 0) {
      // The 6 is the length of "_xlfn.": an underscore, four letters and a dot. Index 6 is
      // therefore the first character after the marker. In "_xlfn.CONCAT" that is the C at index
      // 6. If the name is exactly "_xlfn." and nothing more, the index equals the length of the
      // text, and the result then depends on how charValueAt treats an index at the end of the
      // text. Changing the prefix literal above means changing this number to match its new
      // length.
      return ArchiveCodec.charValueAt(name, 6);
    }
    // This path is reached whenever lastIndexOfText gives anything other than 0, whether the
    // marker is absent, as in "SUM", or last appears later in the text. For example,
    // "_xlfn.A_xlfn.B" has its final occurrence at index 7, so it lands here with its first prefix
    // still in place. The result comes from copyOrDefault, called with false and
    // TriState._invalid_bool exactly as written. No other case or input value is handled
    // separately.
    return ArchiveCodec.copyOrDefault(name,false, TriState._invalid_bool);
  }

  /**
   * For a known id, this stores a newly built MutableString in out through setCell. When the sinks
   * are not null, it also stores the minimum and maximum argument counts as shorts. It then
   * returns true. For any other id, nothing is written at all and the method returns false, so the
   * sinks keep whatever value the caller placed in them beforehand. Unknown ids include negative
   * values, anything above 379, and the unused numbers 202, 203, 249, 250, 333 and 373. The method
   * keeps no state between calls.
   */
  public static boolean lookupFunctionById(int id, CellHolder out,
                                           ShortSink minArgsOut,
                                           ShortSink maxArgsOut) {
    // Java requires name to be definitely assigned before it is read after the switch. Every case
    // and the default branch assign it, which satisfies that rule. A null left here is the only
    // signal of an unknown id that the code after the switch checks. Any new branch added to the
    // switch must therefore assign name as well, or the class will not compile.
    MutableString name;
    // These zeros are overwritten by every case that matches, and the default branch sets them to
    // zero again. On an unknown id they never reach a sink, because the writes below only run when
    // name is not null. The initial values therefore never show in any result the method produces.
    int argMin = 0;
    int argMax = 0;

    // The bounds come in three shapes. Equal numbers mean a fixed count, as with ROUND at 2 and 2.
    // Two different numbers give a range, as with IRR at 1 to 2. A maximum of -1 never appears as
    // a real count. This code passes every bound through unchanged and leaves how the caller reads
    // it to the caller.
    switch (id) {

    // Each case constructs a new MutableString, so two calls with the same id return distinct
    // objects. Changing the text that one caller received cannot alter what a later lookup
    // returns. The literal must match the one that lookupFunctionByName compares against for id 0.
    // Otherwise a round trip from name to id and back to name gives different text.
    case 0: name = new MutableString("COUNT"); argMin = 1; argMax = -1; break;
    // The same pair of 1 and -1 appears for many of the open-ended functions in the list, such as
    // SUM, AND and CHOOSE. A caller that validates argument counts has to treat -1 as its own
    // case. Used as an ordinary upper limit, it would fail against every count that satisfies the
    // minimum of 1.
    case 1: name = new MutableString("IF"); argMin = 1; argMax = -1; break;
    case 2: name = new MutableString("ISNA"); argMin = 1; argMax = 1; break;
    case 3: name = new MutableString("ISERROR"); argMin = 1; argMax = 1; break;
    case 4: name = new MutableString("SUM"); argMin = 1; argMax = -1; break;
    case 5: name = new MutableString("AVERAGE"); argMin = 1; argMax = -1; break;
    case 6: name = new MutableString("MIN"); argMin = 1; argMax = -1; break;
    case 7: name = new MutableString("MAX"); argMin = 1; argMax = -1; break;
    // Here the minimum is 0 and the maximum 1, so a call with no argument at all and a call with
    // one argument both fall within the reported range. COLUMN at id 9 carries the same pair.
    // These two entries are the only ranges in this table that start at zero.
    case 8: name = new MutableString("ROW"); argMin = 0; argMax = 1; break;
    case 9: name = new MutableString("COLUMN"); argMin = 0; argMax = 1; break;
    // A bound pair of 0 and 0 marks a function that takes no arguments at all. PI, RAND, NOW,
    // TODAY, TRUE and FALSE also carry this pair. A caller that checks argument counts should
    // accept only an empty list for these ids.
    case 10: name = new MutableString("NA"); argMin = 0; argMax = 0; break;
    // NPV is the open-ended entry whose minimum is 2 instead of 1. A check built on these bounds
    // therefore rejects NPV called with a single argument. The matching branch in
    // lookupFunctionByName stores the same minimum of 2 and the same maximum of -1.
    case 11: name = new MutableString("NPV"); argMin = 2; argMax = -1; break;
    case 12: name = new MutableString("STDEV"); argMin = 1; argMax = -1; break;
    case 13: name = new MutableString("DOLLAR"); argMin = 1; argMax = -1; break;
    case 14: name = new MutableString("FIXED"); argMin = 1; argMax = -1; break;
    case 15: name = new MutableString("SIN"); argMin = 1; argMax = 1; break;
    case 16: name = new MutableString("COS"); argMin = 1; argMax = 1; break;
    case 17: name = new MutableString("TAN"); argMin = 1; argMax = 1; break;
    case 18: name = new MutableString("ATAN"); argMin = 1; argMax = 1; break;
    case 19: name = new MutableString("PI"); argMin = 0; argMax = 0; break;
    case 20: name = new MutableString("SQRT"); argMin = 1; argMax = 1; break;
    case 21: name = new MutableString("EXP"); argMin = 1; argMax = 1; break;
    case 22: name = new MutableString("LN"); argMin = 1; argMax = 1; break;
    case 23: name = new MutableString("LOG10"); argMin = 1; argMax = 1; break;
    case 24: name = new MutableString("ABS"); argMin = 1; argMax = 1; break;
    case 25: name = new MutableString("INT"); argMin = 1; argMax = 1; break;
    case 26: name = new MutableString("SIGN"); argMin = 1; argMax = 1; break;
    // This is a worked trace through the whole method. For id 27, name becomes "ROUND" and both
    // argMin and argMax become 2. The break then leaves the switch with name not null. out
    // receives "ROUND", and each sink that was supplied receives the short value 2. The method
    // returns true.
    case 27: name = new MutableString("ROUND"); argMin = 2; argMax = 2; break;
    case 28: name = new MutableString("LOOKUP"); argMin = 1; argMax = -1; break;
    case 29: name = new MutableString("INDEX"); argMin = 1; argMax = -1; break;
    case 30: name = new MutableString("REPT"); argMin = 2; argMax = 2; break;
    // The minimum and maximum are both 3 here, so only a call with exactly three arguments fits
    // these bounds. DATE, TIME and several of the database functions such as DSUM carry the same
    // pair of 3 and 3.
    case 31: name = new MutableString("MID"); argMin = 3; argMax = 3; break;
    case 32: name = new MutableString("LEN"); argMin = 1; argMax = 1; break;
    case 33: name = new MutableString("VALUE"); argMin = 1; argMax = 1; break;
    case 34: name = new MutableString("TRUE"); argMin = 0; argMax = 0; break;
    case 35: name = new MutableString("FALSE"); argMin = 0; argMax = 0; break;
    case 36: name = new MutableString("AND"); argMin = 1; argMax = -1; break;
    case 37: name = new MutableString("OR"); argMin = 1; argMax = -1; break;
    case 38: name = new MutableString("NOT"); argMin = 1; argMax = 1; break;
    case 39: name = new MutableString("MOD"); argMin = 2; argMax = 2; break;
    case 40: name = new MutableString("DCOUNT"); argMin = 3; argMax = 3; break;
    case 41: name = new MutableString("DSUM"); argMin = 3; argMax = 3; break;
    case 42: name = new MutableString("DAVERAGE"); argMin = 3; argMax = 3; break;
    case 43: name = new MutableString("DMIN"); argMin = 1; argMax = -1; break;
    case 44: name = new MutableString("DMAX"); argMin = 1; argMax = -1; break;
    case 45: name = new MutableString("DSTDEV"); argMin = 1; argMax = -1; break;
    case 46: name = new MutableString("VAR"); argMin = 1; argMax = -1; break;
    case 47: name = new MutableString("DVAR"); argMin = 3; argMax = 3; break;
    case 48: name = new MutableString("TEXT"); argMin = 2; argMax = 2; break;
    case 49: name = new MutableString("LINEST"); argMin = 1; argMax = -1; break;
    case 50: name = new MutableString("TREND"); argMin = 1; argMax = -1; break;
    case 51: name = new MutableString("LOGEST"); argMin = 1; argMax = -1; break;
    case 52: name = new MutableString("GROWTH"); argMin = 1; argMax = -1; break;
    case 53: name = new MutableString("GOTO"); argMin = 1; argMax = 1; break;
    case 54: name = new MutableString("HALT"); argMin = 1; argMax = -1; break;
    case 55: name = new MutableString("RETURN"); argMin = 1; argMax = 1; break;
    case 56: name = new MutableString("PV"); argMin = 1; argMax = -1; break;
    case 57: name = new MutableString("FV"); argMin = 1; argMax = -1; break;
    case 58: name = new MutableString("NPER"); argMin = 1; argMax = -1; break;
    case 59: name = new MutableString("PMT"); argMin = 1; argMax = -1; break;
    case 60: name = new MutableString("RATE"); argMin = 1; argMax = -1; break;
    case 61: name = new MutableString("MIRR"); argMin = 3; argMax = 3; break;
    // IRR is one of the few entries with a closed range wider than one value. Its minimum is 1 and
    // its maximum 2, so one or two arguments fit the reported bounds. WEEKDAY, LEFT and RIGHT
    // carry the same pair. DAYS360 has the range 2 to 3.
    case 62: name = new MutableString("IRR"); argMin = 1; argMax = 2; break;
    case 63: name = new MutableString("RAND"); argMin = 0; argMax = 0; break;
    case 64: name = new MutableString("MATCH"); argMin = 1; argMax = -1; break;
    case 65: name = new MutableString("DATE"); argMin = 3; argMax = 3; break;
    case 66: name = new MutableString("TIME"); argMin = 3; argMax = 3; break;
    case 67: name = new MutableString("DAY"); argMin = 1; argMax = 1; break;
    case 68: name = new MutableString("MONTH"); argMin = 1; argMax = 1; break;
    case 69: name = new MutableString("YEAR"); argMin = 1; argMax = 1; break;
    case 70: name = new MutableString("WEEKDAY"); argMin = 1; argMax = 2; break;
    case 71: name = new MutableString("HOUR"); argMin = 1; argMax = 1; break;
    case 72: name = new MutableString("MINUTE"); argMin = 1; argMax = 1; break;
    case 73: name = new MutableString("SECOND"); argMin = 1; argMax = 1; break;
    case 74: name = new MutableString("NOW"); argMin = 0; argMax = 0; break;
    case 75: name = new MutableString("AREAS"); argMin = 1; argMax = 1; break;
    case 76: name = new MutableString("ROWS"); argMin = 1; argMax = 1; break;
    case 77: name = new MutableString("COLUMNS"); argMin = 1; argMax = 1; break;
    case 78: name = new MutableString("OFFSET"); argMin = 1; argMax = -1; break;
    case 79: name = new MutableString("ABSREF"); argMin = 2; argMax = 2; break;
    case 80: name = new MutableString("RELREF"); argMin = 2; argMax = 2; break;
    case 81: name = new MutableString("ARGUMENT"); argMin = 1; argMax = -1; break;
    case 82: name = new MutableString("SEARCH"); argMin = 1; argMax = -1; break;
    case 83: name = new MutableString("TRANSPOSE"); argMin = 1; argMax = 1; break;
    case 84: name = new MutableString("ERROR"); argMin = 1; argMax = -1; break;
    case 85: name = new MutableString("STEP"); argMin = 0; argMax = 0; break;
    case 86: name = new MutableString("TYPE"); argMin = 1; argMax = 1; break;
    case 87: name = new MutableString("ECHO"); argMin = 1; argMax = -1; break;
    // Names that contain a dot are kept as single literals, dot included. The branch in
    // lookupFunctionByName tests the identical text "SET.NAME". Changing one spelling without the
    // other breaks the mapping in one direction only: the id would still resolve to a name, but
    // that name would no longer resolve back to the id.
    case 88: name = new MutableString("SET.NAME"); argMin = 1; argMax = -1; break;
    case 89: name = new MutableString("CALLER"); argMin = 0; argMax = 0; break;
    case 90: name = new MutableString("DEREF"); argMin = 1; argMax = 1; break;
    case 91: name = new MutableString("WINDOWS"); argMin = 1; argMax = -1; break;
    case 92: name = new MutableString("SERIES"); argMin = 1; argMax = -1; break;
    case 93: name = new MutableString("DOCUMENTS"); argMin = 1; argMax = -1; break;
    case 94: name = new MutableString("ACTIVE.CELL"); argMin = 0; argMax = 0; break;
    case 95: name = new MutableString("SELECTION"); argMin = 0; argMax = 0; break;
    case 96: name = new MutableString("RESULT"); argMin = 1; argMax = -1; break;
    case 97: name = new MutableString("ATAN2"); argMin = 2; argMax = 2; break;
    case 98: name = new MutableString("ASIN"); argMin = 1; argMax = 1; break;
    case 99: name = new MutableString("ACOS"); argMin = 1; argMax = 1; break;
    case 100: name = new MutableString("CHOOSE"); argMin = 1; argMax = -1; break;
    case 101: name = new MutableString("HLOOKUP"); argMin = 1; argMax = -1; break;
    case 102: name = new MutableString("VLOOKUP"); argMin = 1; argMax = -1; break;
    case 103: name = new MutableString("LINKS"); argMin = 1; argMax = -1; break;
    case 104: name = new MutableString("INPUT"); argMin = 1; argMax = -1; break;
    case 105: name = new MutableString("ISREF"); argMin = 1; argMax = 1; break;
    case 106: name = new MutableString("GET.FORMULA"); argMin = 1; argMax = 1; break;
    case 107: name = new MutableString("GET.NAME"); argMin = 1; argMax = -1; break;
    case 108: name = new MutableString("SET.VALUE"); argMin = 2; argMax = 2; break;
    case 109: name = new MutableString("LOG"); argMin = 1; argMax = -1; break;
    case 110: name = new MutableString("EXEC"); argMin = 1; argMax = -1; break;
    case 111: name = new MutableString("CHAR"); argMin = 1; argMax = 1; break;
    case 112: name = new MutableString("LOWER"); argMin = 1; argMax = 1; break;
    case 113: name = new MutableString("UPPER"); argMin = 1; argMax = 1; break;
    case 114: name = new MutableString("PROPER"); argMin = 1; argMax = 1; break;
    case 115: name = new MutableString("LEFT"); argMin = 1; argMax = 2; break;
    case 116: name = new MutableString("RIGHT"); argMin = 1; argMax = 2; break;
    case 117: name = new MutableString("EXACT"); argMin = 2; argMax = 2; break;
    case 118: name = new MutableString("TRIM"); argMin = 1; argMax = 1; break;
    // The highest fixed argument count in the table is 4. REPLACE uses it, and so do SYD,
    // REPLACEB, BINOMDIST, GAMMADIST, HYPGEOMDIST, NORMDIST, WEIBULL, TTEST and ISPMT. Because 4
    // and -1 are the extreme bound values, every bound stays well inside the range of a short. The
    // casts applied when the sinks are filled never change a value.
    case 119: name = new MutableString("REPLACE"); argMin = 4; argMax = 4; break;
    case 120: name = new MutableString("SUBSTITUTE"); argMin = 1; argMax = -1; break;
    case 121: name = new MutableString("CODE"); argMin = 1; argMax = 1; break;
    case 122: name = new MutableString("NAMES"); argMin = 1; argMax = -1; break;
    case 123: name = new MutableString("DIRECTORY"); argMin = 1; argMax = -1; break;
    case 124: name = new MutableString("FIND"); argMin = 1; argMax = -1; break;
    case 125: name = new MutableString("CELL"); argMin = 1; argMax = -1; break;
    case 126: name = new MutableString("ISERR"); argMin = 1; argMax = 1; break;
    case 127: name = new MutableString("ISTEXT"); argMin = 1; argMax = 1; break;
    case 128: name = new MutableString("ISNUMBER"); argMin = 1; argMax = 1; break;
    case 129: name = new MutableString("ISBLANK"); argMin = 1; argMax = 1; break;
    case 130: name = new MutableString("T"); argMin = 1; argMax = 1; break;
    case 131: name = new MutableString("N"); argMin = 1; argMax = 1; break;
    case 132: name = new MutableString("FOPEN"); argMin = 1; argMax = -1; break;
    case 133: name = new MutableString("FCLOSE"); argMin = 1; argMax = 1; break;
    case 134: name = new MutableString("FSIZE"); argMin = 1; argMax = 1; break;
    case 135: name = new MutableString("FREADLN"); argMin = 1; argMax = 1; break;
    case 136: name = new MutableString("FREAD"); argMin = 2; argMax = 2; break;
    case 137: name = new MutableString("FWRITELN"); argMin = 2; argMax = 2; break;
    case 138: name = new MutableString("FWRITE"); argMin = 2; argMax = 2; break;
    case 139: name = new MutableString("FPOS"); argMin = 1; argMax = -1; break;
    case 140: name = new MutableString("DATEVALUE"); argMin = 1; argMax = 1; break;
    case 141: name = new MutableString("TIMEVALUE"); argMin = 1; argMax = 1; break;
    case 142: name = new MutableString("SLN"); argMin = 3; argMax = 3; break;
    case 143: name = new MutableString("SYD"); argMin = 4; argMax = 4; break;
    case 144: name = new MutableString("DDB"); argMin = 1; argMax = -1; break;
    // Some names use underscores rather than dots, as GET_DEF does here, along with CANCEL_KEY and
    // GET_BAR. Both lookup directions treat the text as an opaque literal. The underscore has no
    // meaning to either method and is compared like any other character.
    case 145: name = new MutableString("GET_DEF"); argMin = 1; argMax = -1; break;
    case 146: name = new MutableString("REFTEXT"); argMin = 1; argMax = -1; break;
    case 147: name = new MutableString("TEXTREF"); argMin = 1; argMax = -1; break;
    case 148: name = new MutableString("INDIRECT"); argMin = 1; argMax = -1; break;
    case 149: name = new MutableString("REGISTER"); argMin = 1; argMax = -1; break;
    case 150: name = new MutableString("CALL"); argMin = 1; argMax = -1; break;
    case 151: name = new MutableString("ADD.BAR"); argMin = 1; argMax = -1; break;
    case 152: name = new MutableString("ADD.MENU"); argMin = 1; argMax = -1; break;
    case 153: name = new MutableString("ADD.COMMAND"); argMin = 1; argMax = -1; break;
    case 154: name = new MutableString("ENABLE.COMMAND"); argMin = 1; argMax = -1; break;
    case 155: name = new MutableString("CHECK.COMMAND"); argMin = 1; argMax = -1; break;
    case 156: name = new MutableString("RENAME.COMMAND"); argMin = 1; argMax = -1; break;
    case 157: name = new MutableString("SHOW.BAR"); argMin = 1; argMax = -1; break;
    case 158: name = new MutableString("DELETE.MENU"); argMin = 1; argMax = -1; break;
    case 159: name = new MutableString("DELETE.COMMAND"); argMin = 1; argMax = -1; break;
    case 160: name = new MutableString("GET.CHART.ITEM"); argMin = 1; argMax = -1; break;
    case 161: name = new MutableString("DIALOG.BOX"); argMin = 1; argMax = 1; break;
    case 162: name = new MutableString("CLEAN"); argMin = 1; argMax = 1; break;
    case 163: name = new MutableString("MDETERM"); argMin = 1; argMax = 1; break;
    case 164: name = new MutableString("MINVERSE"); argMin = 1; argMax = 1; break;
    case 165: name = new MutableString("MMULT"); argMin = 2; argMax = 2; break;
    case 166: name = new MutableString("FILES"); argMin = 1; argMax = -1; break;
    case 167: name = new MutableString("IPMT"); argMin = 1; argMax = -1; break;
    case 168: name = new MutableString("PPMT"); argMin = 1; argMax = -1; break;
    case 169: name = new MutableString("COUNTA"); argMin = 1; argMax = -1; break;
    case 170: name = new MutableString("CANCEL_KEY"); argMin = 1; argMax = -1; break;
    case 171: name = new MutableString("FOR"); argMin = 1; argMax = -1; break;
    case 172: name = new MutableString("WHILE"); argMin = 1; argMax = 1; break;
    case 173: name = new MutableString("BREAK"); argMin = 0; argMax = 0; break;
    case 174: name = new MutableString("NEXT"); argMin = 0; argMax = 0; break;
    case 175: name = new MutableString("INITIATE"); argMin = 2; argMax = 2; break;
    case 176: name = new MutableString("REQUEST"); argMin = 2; argMax = 2; break;
    case 177: name = new MutableString("POKE"); argMin = 3; argMax = 3; break;
    case 178: name = new MutableString("EXECUTE"); argMin = 2; argMax = 2; break;
    case 179: name = new MutableString("TERMINATE"); argMin = 1; argMax = 1; break;
    case 180: name = new MutableString("RESTART"); argMin = 1; argMax = -1; break;
    case 181: name = new MutableString("HELP"); argMin = 1; argMax = -1; break;
    case 182: name = new MutableString("GET_BAR"); argMin = 1; argMax = -1; break;
    case 183: name = new MutableString("PRODUCT"); argMin = 1; argMax = -1; break;
    case 184: name = new MutableString("FACT"); argMin = 1; argMax = 1; break;
    case 185: name = new MutableString("GET.CELL"); argMin = 1; argMax = -1; break;
    case 186: name = new MutableString("GET.WORKSPACE"); argMin = 1; argMax = 1; break;
    case 187: name = new MutableString("GET.WINDOW"); argMin = 1; argMax = -1; break;
    case 188: name = new MutableString("GET.DOCUMENT"); argMin = 1; argMax = -1; break;
    case 189: name = new MutableString("DPRODUCT"); argMin = 3; argMax = 3; break;
    case 190: name = new MutableString("ISNONTEXT"); argMin = 1; argMax = 1; break;
    case 191: name = new MutableString("GET.NOTE"); argMin = 1; argMax = -1; break;
    case 192: name = new MutableString("NOTE"); argMin = 1; argMax = -1; break;
    case 193: name = new MutableString("STDEVP"); argMin = 1; argMax = -1; break;
    case 194: name = new MutableString("VARP"); argMin = 1; argMax = -1; break;
    case 195: name = new MutableString("DSTDEVP"); argMin = 3; argMax = 3; break;
    case 196: name = new MutableString("DVARP"); argMin = 3; argMax = 3; break;
    case 197: name = new MutableString("TRUNC"); argMin = 1; argMax = -1; break;
    case 198: name = new MutableString("ISLOGICAL"); argMin = 1; argMax = 1; break;
    case 199: name = new MutableString("DCOUNTA"); argMin = 3; argMax = 3; break;
    case 200: name = new MutableString("DELETE.BAR"); argMin = 1; argMax = 1; break;
    case 201: name = new MutableString("UNREGISTER"); argMin = 1; argMax = 1; break;
    // The switch jumps from 201 to 204. Ids 202 and 203 therefore reach the default branch, and a
    // lookup for either of them writes nothing and returns false. lookupFunctionByName likewise
    // never produces either of these ids.
    case 204: name = new MutableString("USDOLLAR"); argMin = 1; argMax = -1; break;
    case 205: name = new MutableString("FINDB"); argMin = 1; argMax = -1; break;
    case 206: name = new MutableString("SEARCHB"); argMin = 1; argMax = -1; break;
    case 207: name = new MutableString("REPLACEB"); argMin = 4; argMax = 4; break;
    case 208: name = new MutableString("LEFTB"); argMin = 1; argMax = -1; break;
    case 209: name = new MutableString("RIGHTB"); argMin = 1; argMax = -1; break;
    case 210: name = new MutableString("MIDB"); argMin = 3; argMax = 3; break;
    case 211: name = new MutableString("LENB"); argMin = 1; argMax = 1; break;
    case 212: name = new MutableString("ROUNDUP"); argMin = 2; argMax = 2; break;
    case 213: name = new MutableString("ROUNDDOWN"); argMin = 2; argMax = 2; break;
    case 214: name = new MutableString("ASC"); argMin = 1; argMax = 1; break;
    case 215: name = new MutableString("DBCS"); argMin = 1; argMax = 1; break;
    case 216: name = new MutableString("RANK"); argMin = 1; argMax = -1; break;
    case 217: name = new MutableString("RANK.EQ"); argMin = 1; argMax = -1; break;
    case 218: name = new MutableString("RANK.AVG"); argMin = 1; argMax = -1; break;
    case 219: name = new MutableString("ADDRESS"); argMin = 1; argMax = -1; break;
    case 220: name = new MutableString("DAYS360"); argMin = 2; argMax = 3; break;
    case 221: name = new MutableString("TODAY"); argMin = 0; argMax = 0; break;
    case 222: name = new MutableString("VDB"); argMin = 1; argMax = -1; break;
    case 223: name = new MutableString("ELSE"); argMin = 0; argMax = 0; break;
    case 224: name = new MutableString("ELSE.IF"); argMin = 1; argMax = 1; break;
    case 225: name = new MutableString("END.IF"); argMin = 0; argMax = 0; break;
    case 226: name = new MutableString("FOR.CELL"); argMin = 1; argMax = -1; break;
    case 227: name = new MutableString("MEDIAN"); argMin = 1; argMax = -1; break;
    case 228: name = new MutableString("SUMPRODUCT"); argMin = 1; argMax = -1; break;
    case 229: name = new MutableString("SINH"); argMin = 1; argMax = 1; break;
    case 230: name = new MutableString("COSH"); argMin = 1; argMax = 1; break;
    case 231: name = new MutableString("TANH"); argMin = 1; argMax = 1; break;
    case 232: name = new MutableString("ASINH"); argMin = 1; argMax = 1; break;
    case 233: name = new MutableString("ACOSH"); argMin = 1; argMax = 1; break;
    case 234: name = new MutableString("ATANH"); argMin = 1; argMax = 1; break;
    case 235: name = new MutableString("DGET"); argMin = 3; argMax = 3; break;
    case 236: name = new MutableString("CREATE.OBJECT"); argMin = 1; argMax = -1; break;
    case 237: name = new MutableString("VOLATILE"); argMin = 1; argMax = -1; break;
    case 238: name = new MutableString("LAST.ERROR"); argMin = 0; argMax = 0; break;
    case 239: name = new MutableString("CUSTOM.UNDO"); argMin = 1; argMax = -1; break;
    case 240: name = new MutableString("CUSTOM.REPEAT"); argMin = 1; argMax = -1; break;
    case 241: name = new MutableString("FORMULA.CONVERT"); argMin = 1; argMax = -1; break;
    case 242: name = new MutableString("GET.LINK.INFO"); argMin = 1; argMax = -1; break;
    case 243: name = new MutableString("TEXT.BOX"); argMin = 1; argMax = -1; break;
    case 244: name = new MutableString("INFO"); argMin = 1; argMax = 1; break;
    case 245: name = new MutableString("GROUP"); argMin = 0; argMax = 0; break;
    case 246: name = new MutableString("GET.OBJECT"); argMin = 1; argMax = -1; break;
    case 247: name = new MutableString("DB"); argMin = 1; argMax = -1; break;
    case 248: name = new MutableString("PAUSE"); argMin = 1; argMax = -1; break;
    // No case exists for 249 or 250, so those ids fall to the default branch and return false. The
    // name chain in lookupFunctionByName also skips from PAUSE at 248 straight to RESUME at 251.
    // The gap is the same in both directions.
    case 251: name = new MutableString("RESUME"); argMin = 1; argMax = -1; break;
    case 252: name = new MutableString("FREQUENCY"); argMin = 2; argMax = 2; break;
    case 253: name = new MutableString("ADD.TOOLBAR"); argMin = 1; argMax = -1; break;
    case 254: name = new MutableString("DELETE.TOOLBAR"); argMin = 1; argMax = 1; break;
    case 255: name = new MutableString("NAMED.FUNCTION"); argMin = 1; argMax = -1; break;

    // Ids from 256 upward do not fit in an unsigned byte. The id parameter is an int, so these ids
    // are matched here just like the smaller ones. In the reverse direction, setInt hands back the
    // id as an int, so no narrowing happens on that path either.
    case 256: name = new MutableString("RESET.TOOLBAR"); argMin = 1; argMax = 1; break;

    case 257: name = new MutableString("EVALUATE"); argMin = 1; argMax = 1; break;
    case 258: name = new MutableString("GET.TOOLBAR"); argMin = 1; argMax = -1; break;
    case 259: name = new MutableString("GET.TOOL"); argMin = 1; argMax = -1; break;
    case 260: name = new MutableString("SPELLING.CHECK"); argMin = 1; argMax = -1; break;

    case 261: name = new MutableString("ERROR.TYPE"); argMin = 1; argMax = 1; break;

    case 262: name = new MutableString("APP.TITLE"); argMin = 1; argMax = -1; break;
    case 263: name = new MutableString("WINDOW.TITLE"); argMin = 1; argMax = -1; break;
    case 264: name = new MutableString("SAVE.TOOLBAR"); argMin = 1; argMax = -1; break;
    case 265: name = new MutableString("ENABLE.TOOL"); argMin = 3; argMax = 3; break;
    case 266: name = new MutableString("PRESS.TOOL"); argMin = 3; argMax = 3; break;
    case 267: name = new MutableString("REGISTER.ID"); argMin = 1; argMax = -1; break;

    case 268: name = new MutableString("GET.WORKBOOK"); argMin = 1; argMax = -1; break;

    case 269: name = new MutableString("AVEDEV"); argMin = 1; argMax = -1; break;
    case 270: name = new MutableString("BETADIST"); argMin = 1; argMax = -1; break;
    case 271: name = new MutableString("GAMMALN"); argMin = 1; argMax = 1; break;
    case 272: name = new MutableString("BETAINV"); argMin = 1; argMax = -1; break;
    case 273: name = new MutableString("BINOMDIST"); argMin = 4; argMax = 4; break;
    case 274: name = new MutableString("CHIDIST"); argMin = 2; argMax = 2; break;
    case 275: name = new MutableString("CHIINV"); argMin = 2; argMax = 2; break;
    case 276: name = new MutableString("COMBIN"); argMin = 2; argMax = 2; break;
    case 277: name = new MutableString("CONFIDENCE"); argMin = 3; argMax = 3; break;
    case 278: name = new MutableString("CRITBINOM"); argMin = 3; argMax = 3; break;
    case 279: name = new MutableString("EVEN"); argMin = 1; argMax = 1; break;
    case 280: name = new MutableString("EXPONDIST"); argMin = 3; argMax = 3; break;
    case 281: name = new MutableString("FDIST"); argMin = 3; argMax = 3; break;
    case 282: name = new MutableString("FINV"); argMin = 3; argMax = 3; break;
    case 283: name = new MutableString("FISHER"); argMin = 1; argMax = 1; break;
    case 284: name = new MutableString("FISHERINV"); argMin = 1; argMax = 1; break;
    case 285: name = new MutableString("FLOOR"); argMin = 2; argMax = 2; break;
    case 286: name = new MutableString("GAMMADIST"); argMin = 4; argMax = 4; break;
    case 287: name = new MutableString("GAMMAINV"); argMin = 3; argMax = 3; break;
    case 288: name = new MutableString("CEILING"); argMin = 2; argMax = 2; break;
    case 289: name = new MutableString("HYPGEOMDIST"); argMin = 4; argMax = 4; break;
    case 290: name = new MutableString("LOGNORMDIST"); argMin = 3; argMax = 3; break;
    case 291: name = new MutableString("LOGINV"); argMin = 3; argMax = 3; break;
    case 292: name = new MutableString("NEGBINOMDIST"); argMin = 3; argMax = 3; break;
    case 293: name = new MutableString("NORMDIST"); argMin = 4; argMax = 4; break;
    case 294: name = new MutableString("NORMSDIST"); argMin = 1; argMax = 1; break;
    case 295: name = new MutableString("NORMINV"); argMin = 3; argMax = 3; break;
    case 296: name = new MutableString("NORMSINV"); argMin = 1; argMax = 1; break;
    case 297: name = new MutableString("STANDARDIZE"); argMin = 3; argMax = 3; break;
    case 298: name = new MutableString("ODD"); argMin = 1; argMax = 1; break;
    case 299: name = new MutableString("PERMUT"); argMin = 2; argMax = 2; break;
    case 300: name = new MutableString("POISSON"); argMin = 3; argMax = 3; break;
    case 301: name = new MutableString("TDIST"); argMin = 3; argMax = 3; break;
    case 302: name = new MutableString("WEIBULL"); argMin = 4; argMax = 4; break;
    case 303: name = new MutableString("SUMXMY2"); argMin = 2; argMax = 2; break;
    case 304: name = new MutableString("SUMX2MY2"); argMin = 2; argMax = 2; break;
    case 305: name = new MutableString("SUMX2PY2"); argMin = 2; argMax = 2; break;
    case 306: name = new MutableString("CHITEST"); argMin = 2; argMax = 2; break;
    case 307: name = new MutableString("CORREL"); argMin = 2; argMax = 2; break;
    case 308: name = new MutableString("COVAR"); argMin = 2; argMax = 2; break;
    case 309: name = new MutableString("FORECAST"); argMin = 3; argMax = 3; break;
    case 310: name = new MutableString("FTEST"); argMin = 2; argMax = 2; break;
    case 311: name = new MutableString("INTERCEPT"); argMin = 2; argMax = 2; break;
    case 312: name = new MutableString("PEARSON"); argMin = 2; argMax = 2; break;
    case 313: name = new MutableString("RSQ"); argMin = 2; argMax = 2; break;
    case 314: name = new MutableString("STEYX"); argMin = 2; argMax = 2; break;
    case 315: name = new MutableString("SLOPE"); argMin = 2; argMax = 2; break;
    case 316: name = new MutableString("TTEST"); argMin = 4; argMax = 4; break;
    case 317: name = new MutableString("PROB"); argMin = 1; argMax = -1; break;
    case 318: name = new MutableString("DEVSQ"); argMin = 1; argMax = -1; break;
    case 319: name = new MutableString("GEOMEAN"); argMin = 1; argMax = -1; break;
    case 320: name = new MutableString("HARMEAN"); argMin = 1; argMax = -1; break;
    case 321: name = new MutableString("SUMSQ"); argMin = 1; argMax = -1; break;
    case 322: name = new MutableString("KURT"); argMin = 1; argMax = -1; break;
    case 323: name = new MutableString("SKEW"); argMin = 1; argMax = -1; break;
    case 324: name = new MutableString("ZTEST"); argMin = 1; argMax = -1; break;
    case 325: name = new MutableString("LARGE"); argMin = 2; argMax = 2; break;
    case 326: name = new MutableString("SMALL"); argMin = 2; argMax = 2; break;
    case 327: name = new MutableString("QUARTILE"); argMin = 2; argMax = 2; break;
    case 328: name = new MutableString("PERCENTILE"); argMin = 2; argMax = 2; break;
    case 329: name = new MutableString("PERCENTRANK"); argMin = 1; argMax = -1; break;
    case 330: name = new MutableString("MODE"); argMin = 1; argMax = -1; break;
    case 331: name = new MutableString("TRIMMEAN"); argMin = 2; argMax = 2; break;
    case 332: name = new MutableString("TINV"); argMin = 2; argMax = 2; break;

    // Id 333 has no case, so it reaches the default branch and the method returns false. The name
    // chain in lookupFunctionByName also moves from TINV at 332 directly to MOVIE.COMMAND at 334.
    // No name ever maps to 333.
    case 334: name = new MutableString("MOVIE.COMMAND"); argMin = 1; argMax = -1; break;
    case 335: name = new MutableString("GET.MOVIE"); argMin = 1; argMax = -1; break;
    case 336: name = new MutableString("CONCATENATE"); argMin = 1; argMax = -1; break;
    case 337: name = new MutableString("POWER"); argMin = 2; argMax = 2; break;
    case 338: name = new MutableString("PIVOT.ADD.DATA"); argMin = 1; argMax = -1; break;
    case 339: name = new MutableString("GET.PIVOT.TABLE"); argMin = 1; argMax = -1; break;
    case 340: name = new MutableString("GET.PIVOT.FIELD"); argMin = 1; argMax = -1; break;
    case 341: name = new MutableString("GET.PIVOT.ITEM"); argMin = 1; argMax = -1; break;
    case 342: name = new MutableString("RADIANS"); argMin = 1; argMax = 1; break;
    case 343: name = new MutableString("DEGREES"); argMin = 1; argMax = 1; break;
    case 344: name = new MutableString("SUBTOTAL"); argMin = 1; argMax = -1; break;
    case 345: name = new MutableString("SUMIF"); argMin = 1; argMax = -1; break;
    case 346: name = new MutableString("COUNTIF"); argMin = 2; argMax = 2; break;
    case 347: name = new MutableString("COUNTBLANK"); argMin = 1; argMax = 1; break;
    case 348: name = new MutableString("SCENARIO.GET"); argMin = 1; argMax = -1; break;
    case 349: name = new MutableString("OPTIONS.LISTS.GET"); argMin = 1; argMax = 1; break;
    case 350: name = new MutableString("ISPMT"); argMin = 4; argMax = 4; break;
    case 351: name = new MutableString("DATEDIF"); argMin = 3; argMax = 3; break;
    case 352: name = new MutableString("DATESTRING"); argMin = 1; argMax = 1; break;
    case 353: name = new MutableString("NUMBERSTRING"); argMin = 2; argMax = 2; break;
    case 354: name = new MutableString("ROMAN"); argMin = 1; argMax = -1; break;
    case 355: name = new MutableString("OPEN_DIALOG"); argMin = 1; argMax = -1; break;
    case 356: name = new MutableString("SAVE_DIALOG"); argMin = 1; argMax = -1; break;
    case 357: name = new MutableString("VIEW_GET"); argMin = 1; argMax = -1; break;
    case 358: name = new MutableString("GETPIVOTDATA"); argMin = 1; argMax = -1; break;
    case 359: name = new MutableString("HYPERLINK"); argMin = 1; argMax = -1; break;
    case 360: name = new MutableString("PHONETIC"); argMin = 1; argMax = 1; break;
    case 361: name = new MutableString("AVERAGEA"); argMin = 1; argMax = -1; break;
    case 362: name = new MutableString("MAXA"); argMin = 1; argMax = -1; break;
    case 363: name = new MutableString("MINA"); argMin = 1; argMax = -1; break;
    case 364: name = new MutableString("STDEVPA"); argMin = 1; argMax = -1; break;
    case 365: name = new MutableString("VARPA"); argMin = 1; argMax = -1; break;
    case 366: name = new MutableString("STDEVA"); argMin = 1; argMax = -1; break;
    case 367: name = new MutableString("VARA"); argMin = 1; argMax = -1; break;

    // BAHTTEXT at 368 is the last name that the third block of lookupFunctionByName tests. The
    // Thai-named entries from 369 onward are only found by its fourth block. An id added near this
    // point needs its name placed in the block that matches its position, or it may never be
    // tested.
    case 368: name = new MutableString("BAHTTEXT"); argMin = 1; argMax = 1; break;
    case 369: name = new MutableString("THAIDAYOFWEEK"); argMin = 1; argMax = 1; break;
    case 370: name = new MutableString("THAIDIGIT"); argMin = 1; argMax = 1; break;
    case 371: name = new MutableString("THAIMONTHOFYEAR"); argMin = 1; argMax = 1; break;
    case 372: name = new MutableString("THAINUMSOUND"); argMin = 1; argMax = 1; break;
    // The case list moves from 372 to 374, so id 373 falls to the default branch. The fourth block
    // of lookupFunctionByName follows the same numbering, giving THAISTRINGLENGTH the id 374. No
    // name maps to 373.
    case 374: name = new MutableString("THAISTRINGLENGTH"); argMin = 1; argMax = 1; break;
    case 375: name = new MutableString("ISTHAIDIGIT"); argMin = 1; argMax = 1; break;
    case 376: name = new MutableString("ROUNDBAHTDOWN"); argMin = 1; argMax = 1; break;
    case 377: name = new MutableString("ROUNDBAHTUP"); argMin = 1; argMax = 1; break;
    case 378: name = new MutableString("THAIYEAR"); argMin = 1; argMax = 1; break;
    // RTD at 379 is the highest id this switch resolves. Any id above it returns false. That
    // includes 65535, which lookupFunctionByName assigns to several names but for which no case
    // exists here. A number handed out for one of those names cannot be turned back into a name by
    // this method.
    case 379: name = new MutableString("RTD"); argMin = 1; argMax = -1; break;

    // This branch catches every id without a case: negative values, the gaps inside the range, and
    // everything above 379. It sets no outputs itself. It only leaves name null so the code after
    // the switch skips all of its writes and the method returns false.
    default: {
      // This assignment is required for compilation, because name is read after the switch and has
      // no initializer. Null is also the value that the later test uses to decide between writing
      // results and returning false.
      name = null;
      // Resetting the bounds to zero has no visible effect. They were already zero, and on this
      // path they never reach a sink.
      argMin = 0;
      argMax = 0;
    }
    }

    // The output sinks are written only after a successful lookup. On a miss, nothing changes in
    // out or in the argument sinks, so a caller can keep a default value in them and read it back
    // unchanged after a false return.
    if (name != null) {
      // Unlike the two argument sinks, out is used without a null check. Callers must therefore
      // always supply one when the id might be known. The MutableString stored here is the
      // instance built by the matching case, and nothing else holds a reference to it.
      out.setCell(name);

      // Either bound sink may be null when the caller only wants the name or only one of the
      // bounds. The cast to short keeps the value unchanged, because every bound in the table lies
      // between -1 and 4.
      if (minArgsOut != null) {
        minArgsOut.setShort((short) argMin);
      }

      // The maximum is written independently of the minimum, so passing only maxArgsOut is valid.
      // A value of -1 arrives in the sink as the short -1, with no conversion applied.
      if (maxArgsOut != null) {
        maxArgsOut.setShort((short) argMax);
      }
    }

    // This result mirrors the write block above: true exactly when name was set and the outputs
    // were filled. For example, id 4 returns true with "SUM", while id 202 returns false with
    // nothing written.
    return name != null;
  }

  /**
   * Turns an exact function name into its numeric id and argument bounds. It tests the name
   * against string literals one after another, in ascending id order. Once a name matches, no
   * further comparisons are made. A miss leaves id at the sentinel Integer.MAX_VALUE, so no output
   * is written and the method returns false. A hit writes the id and both bounds, each only if its
   * sink is not null. Names the method knows outside the numbered range all come back with the
   * same id 65535.
   */
  public static boolean lookupFunctionByName(MutableString name, ByteBuf out,
                                             ShortSink minArgsOut,
                                             ShortSink maxArgsOut) {
    // id has no initializer because the first chain assigns it on every path, including its final
    // else. That satisfies Java's definite-assignment rule before the later blocks read it. argMin
    // and argMax start at zero, but that value never reaches a sink on a miss.
    int id;
    int argMin = 0;
    int argMax = 0;

    // The first block covers ids 0 through 121, from COUNT to CODE. It tests the name against each
    // literal in turn, so a lookup of a later name pays for every comparison above its own. For
    // example, "SUM" matches on the fifth test and yields id 4 with bounds 1 and -1, which is the
    // same as case 4 in lookupFunctionById.
    if (ArchiveCodec.equalsString(name, "COUNT")) { id = 0; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "IF")) { id = 1; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ISNA")) { id = 2; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ISERROR")) { id = 3; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "SUM")) { id = 4; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "AVERAGE")) { id = 5; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "MIN")) { id = 6; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "MAX")) { id = 7; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ROW")) { id = 8; argMin = 0; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "COLUMN")) { id = 9; argMin = 0; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "NA")) { id = 10; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "NPV")) { id = 11; argMin = 2; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "STDEV")) { id = 12; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DOLLAR")) { id = 13; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "FIXED")) { id = 14; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "SIN")) { id = 15; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "COS")) { id = 16; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "TAN")) { id = 17; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ATAN")) { id = 18; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "PI")) { id = 19; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "SQRT")) { id = 20; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "EXP")) { id = 21; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "LN")) { id = 22; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "LOG10")) { id = 23; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ABS")) { id = 24; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "INT")) { id = 25; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "SIGN")) { id = 26; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ROUND")) { id = 27; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "LOOKUP")) { id = 28; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "INDEX")) { id = 29; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "REPT")) { id = 30; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "MID")) { id = 31; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "LEN")) { id = 32; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "VALUE")) { id = 33; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "TRUE")) { id = 34; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "FALSE")) { id = 35; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "AND")) { id = 36; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "OR")) { id = 37; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "NOT")) { id = 38; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "MOD")) { id = 39; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "DCOUNT")) { id = 40; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "DSUM")) { id = 41; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "DAVERAGE")) { id = 42; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "DMIN")) { id = 43; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DMAX")) { id = 44; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DSTDEV")) { id = 45; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "VAR")) { id = 46; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DVAR")) { id = 47; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "TEXT")) { id = 48; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "LINEST")) { id = 49; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "TREND")) { id = 50; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "LOGEST")) { id = 51; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "GROWTH")) { id = 52; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "GOTO")) { id = 53; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "HALT")) { id = 54; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "RETURN")) { id = 55; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "PV")) { id = 56; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "FV")) { id = 57; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "NPER")) { id = 58; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "PMT")) { id = 59; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "RATE")) { id = 60; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "MIRR")) { id = 61; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "IRR")) { id = 62; argMin = 1; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "RAND")) { id = 63; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "MATCH")) { id = 64; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DATE")) { id = 65; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "TIME")) { id = 66; argMin = 3; argMax = 3; }
    else if (ArchiveCodec.equalsString(name, "DAY")) { id = 67; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "MONTH")) { id = 68; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "YEAR")) { id = 69; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "WEEKDAY")) { id = 70; argMin = 1; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "HOUR")) { id = 71; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "MINUTE")) { id = 72; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "SECOND")) { id = 73; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "NOW")) { id = 74; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "AREAS")) { id = 75; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ROWS")) { id = 76; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "COLUMNS")) { id = 77; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "OFFSET")) { id = 78; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ABSREF")) { id = 79; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "RELREF")) { id = 80; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "ARGUMENT")) { id = 81; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "SEARCH")) { id = 82; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "TRANSPOSE")) { id = 83; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ERROR")) { id = 84; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "STEP")) { id = 85; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "TYPE")) { id = 86; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ECHO")) { id = 87; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "SET.NAME")) { id = 88; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "CALLER")) { id = 89; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "DEREF")) { id = 90; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "WINDOWS")) { id = 91; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "SERIES")) { id = 92; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "DOCUMENTS")) { id = 93; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ACTIVE.CELL")) { id = 94; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "SELECTION")) { id = 95; argMin = 0; argMax = 0; }
    else if (ArchiveCodec.equalsString(name, "RESULT")) { id = 96; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ATAN2")) { id = 97; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "ASIN")) { id = 98; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "ACOS")) { id = 99; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "CHOOSE")) { id = 100; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "HLOOKUP")) { id = 101; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "VLOOKUP")) { id = 102; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "LINKS")) { id = 103; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "INPUT")) { id = 104; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "ISREF")) { id = 105; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "GET.FORMULA")) { id = 106; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "GET.NAME")) { id = 107; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "SET.VALUE")) { id = 108; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "LOG")) { id = 109; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "EXEC")) { id = 110; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "CHAR")) { id = 111; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "LOWER")) { id = 112; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "UPPER")) { id = 113; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "PROPER")) { id = 114; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "LEFT")) { id = 115; argMin = 1; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "RIGHT")) { id = 116; argMin = 1; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "EXACT")) { id = 117; argMin = 2; argMax = 2; }
    else if (ArchiveCodec.equalsString(name, "TRIM")) { id = 118; argMin = 1; argMax = 1; }
    else if (ArchiveCodec.equalsString(name, "REPLACE")) { id = 119; argMin = 4; argMax = 4; }
    else if (ArchiveCodec.equalsString(name, "SUBSTITUTE")) { id = 120; argMin = 1; argMax = -1; }
    else if (ArchiveCodec.equalsString(name, "CODE")) { id = 121; argMin = 1; argMax = 1; }
    else {
      // Integer.MAX_VALUE serves as the not-found marker. It is far above every real id, the
      // largest being 65535, so it cannot be mistaken for a valid result. Each later block starts
      // only while id still holds this marker, which makes the blocks behave as one long chain.
      id = Integer.MAX_VALUE;
    }

    // The guard skips this block whenever the first block already matched. That keeps an earlier
    // result from being looked at again or overwritten. A name must appear in only one block. If a
    // duplicate were placed in a later block, that later branch could never run, because the
    // earlier match clears the marker first.
    if (id == Integer.MAX_VALUE) {
      // The second block covers ids 122 through 244, from NAMES to INFO. It has no final else, so
      // a name that misses every test here leaves id at Integer.MAX_VALUE. The next guard then
      // passes control on to the third block.
      if (ArchiveCodec.equalsString(name, "NAMES")) { id = 122; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DIRECTORY")) { id = 123; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FIND")) { id = 124; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CELL")) { id = 125; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ISERR")) { id = 126; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ISTEXT")) { id = 127; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ISNUMBER")) { id = 128; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ISBLANK")) { id = 129; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "T")) { id = 130; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "N")) { id = 131; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FOPEN")) { id = 132; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FCLOSE")) { id = 133; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FSIZE")) { id = 134; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FREADLN")) { id = 135; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FREAD")) { id = 136; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "FWRITELN")) { id = 137; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "FWRITE")) { id = 138; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "FPOS")) { id = 139; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DATEVALUE")) { id = 140; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "TIMEVALUE")) { id = 141; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "SLN")) { id = 142; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "SYD")) { id = 143; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "DDB")) { id = 144; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET_DEF")) { id = 145; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "REFTEXT")) { id = 146; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "TEXTREF")) { id = 147; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "INDIRECT")) { id = 148; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "REGISTER")) { id = 149; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CALL")) { id = 150; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ADD.BAR")) { id = 151; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ADD.MENU")) { id = 152; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ADD.COMMAND")) { id = 153; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ENABLE.COMMAND")) { id = 154; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CHECK.COMMAND")) { id = 155; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RENAME.COMMAND")) { id = 156; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SHOW.BAR")) { id = 157; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DELETE.MENU")) { id = 158; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DELETE.COMMAND")) { id = 159; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.CHART.ITEM")) { id = 160; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DIALOG.BOX")) { id = 161; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "CLEAN")) { id = 162; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "MDETERM")) { id = 163; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "MINVERSE")) { id = 164; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "MMULT")) { id = 165; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "FILES")) { id = 166; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "IPMT")) { id = 167; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "PPMT")) { id = 168; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "COUNTA")) { id = 169; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CANCEL_KEY")) { id = 170; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FOR")) { id = 171; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "WHILE")) { id = 172; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "BREAK")) { id = 173; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "NEXT")) { id = 174; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "INITIATE")) { id = 175; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "REQUEST")) { id = 176; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "POKE")) { id = 177; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "EXECUTE")) { id = 178; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "TERMINATE")) { id = 179; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "RESTART")) { id = 180; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "HELP")) { id = 181; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET_BAR")) { id = 182; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "PRODUCT")) { id = 183; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FACT")) { id = 184; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "GET.CELL")) { id = 185; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.WORKSPACE")) { id = 186; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "GET.WINDOW")) { id = 187; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.DOCUMENT")) { id = 188; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DPRODUCT")) { id = 189; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "ISNONTEXT")) { id = 190; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "GET.NOTE")) { id = 191; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "NOTE")) { id = 192; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "STDEVP")) { id = 193; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "VARP")) { id = 194; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DSTDEVP")) { id = 195; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "DVARP")) { id = 196; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "TRUNC")) { id = 197; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ISLOGICAL")) { id = 198; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "DCOUNTA")) { id = 199; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "DELETE.BAR")) { id = 200; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "UNREGISTER")) { id = 201; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "USDOLLAR")) { id = 204; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FINDB")) { id = 205; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SEARCHB")) { id = 206; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "REPLACEB")) { id = 207; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "LEFTB")) { id = 208; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RIGHTB")) { id = 209; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "MIDB")) { id = 210; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "LENB")) { id = 211; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ROUNDUP")) { id = 212; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "ROUNDDOWN")) { id = 213; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "ASC")) { id = 214; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "DBCS")) { id = 215; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "RANK")) { id = 216; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RANK.EQ")) { id = 217; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RANK.AVG")) { id = 218; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ADDRESS")) { id = 219; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DAYS360")) { id = 220; argMin = 2; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "TODAY")) { id = 221; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "VDB")) { id = 222; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ELSE")) { id = 223; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "ELSE.IF")) { id = 224; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "END.IF")) { id = 225; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "FOR.CELL")) { id = 226; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "MEDIAN")) { id = 227; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SUMPRODUCT")) { id = 228; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SINH")) { id = 229; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "COSH")) { id = 230; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "TANH")) { id = 231; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ASINH")) { id = 232; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ACOSH")) { id = 233; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ATANH")) { id = 234; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "DGET")) { id = 235; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "CREATE.OBJECT")) { id = 236; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "VOLATILE")) { id = 237; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "LAST.ERROR")) { id = 238; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "CUSTOM.UNDO")) { id = 239; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CUSTOM.REPEAT")) { id = 240; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FORMULA.CONVERT")) { id = 241; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.LINK.INFO")) { id = 242; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "TEXT.BOX")) { id = 243; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "INFO")) { id = 244; argMin = 1; argMax = 1; }
    }

    // The same sentinel guard as the previous block: this block runs only if both earlier blocks
    // failed to match. The order of the blocks matters only for how many comparisons a lookup
    // costs, because each name appears in exactly one of them.
    if (id == Integer.MAX_VALUE) {
      // The third block covers ids 245 through 368, from GROUP to BAHTTEXT. It skips 249, 250 and
      // 333, matching the gaps in the switch of lookupFunctionById. The case labels there do not
      // line up with this chain line by line, so an id added later has to be placed by hand in
      // both methods.
      if (ArchiveCodec.equalsString(name, "GROUP")) { id = 245; argMin = 0; argMax = 0; }
      else if (ArchiveCodec.equalsString(name, "GET.OBJECT")) { id = 246; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DB")) { id = 247; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "PAUSE")) { id = 248; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RESUME")) { id = 251; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "FREQUENCY")) { id = 252; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "ADD.TOOLBAR")) { id = 253; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DELETE.TOOLBAR")) { id = 254; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "NAMED.FUNCTION")) { id = 255; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RESET.TOOLBAR")) { id = 256; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "EVALUATE")) { id = 257; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "GET.TOOLBAR")) { id = 258; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.TOOL")) { id = 259; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SPELLING.CHECK")) { id = 260; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ERROR.TYPE")) { id = 261; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "APP.TITLE")) { id = 262; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "WINDOW.TITLE")) { id = 263; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SAVE.TOOLBAR")) { id = 264; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ENABLE.TOOL")) { id = 265; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "PRESS.TOOL")) { id = 266; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "REGISTER.ID")) { id = 267; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.WORKBOOK")) { id = 268; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "AVEDEV")) { id = 269; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "BETADIST")) { id = 270; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GAMMALN")) { id = 271; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "BETAINV")) { id = 272; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "BINOMDIST")) { id = 273; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "CHIDIST")) { id = 274; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "CHIINV")) { id = 275; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "COMBIN")) { id = 276; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "CONFIDENCE")) { id = 277; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "CRITBINOM")) { id = 278; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "EVEN")) { id = 279; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "EXPONDIST")) { id = 280; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "FDIST")) { id = 281; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "FINV")) { id = 282; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "FISHER")) { id = 283; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FISHERINV")) { id = 284; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "FLOOR")) { id = 285; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "GAMMADIST")) { id = 286; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "GAMMAINV")) { id = 287; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "CEILING")) { id = 288; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "HYPGEOMDIST")) { id = 289; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "LOGNORMDIST")) { id = 290; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "LOGINV")) { id = 291; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "NEGBINOMDIST")) { id = 292; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "NORMDIST")) { id = 293; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "NORMSDIST")) { id = 294; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "NORMINV")) { id = 295; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "NORMSINV")) { id = 296; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "STANDARDIZE")) { id = 297; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "ODD")) { id = 298; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "PERMUT")) { id = 299; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "POISSON")) { id = 300; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "TDIST")) { id = 301; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "WEIBULL")) { id = 302; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "SUMXMY2")) { id = 303; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "SUMX2MY2")) { id = 304; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "SUMX2PY2")) { id = 305; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "CHITEST")) { id = 306; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "CORREL")) { id = 307; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "COVAR")) { id = 308; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "FORECAST")) { id = 309; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "FTEST")) { id = 310; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "INTERCEPT")) { id = 311; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "PEARSON")) { id = 312; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "RSQ")) { id = 313; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "STEYX")) { id = 314; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "SLOPE")) { id = 315; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "TTEST")) { id = 316; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "PROB")) { id = 317; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "DEVSQ")) { id = 318; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GEOMEAN")) { id = 319; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "HARMEAN")) { id = 320; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SUMSQ")) { id = 321; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "KURT")) { id = 322; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SKEW")) { id = 323; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "ZTEST")) { id = 324; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "LARGE")) { id = 325; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "SMALL")) { id = 326; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "QUARTILE")) { id = 327; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "PERCENTILE")) { id = 328; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "PERCENTRANK")) { id = 329; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "MODE")) { id = 330; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "TRIMMEAN")) { id = 331; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "TINV")) { id = 332; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "MOVIE.COMMAND")) { id = 334; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.MOVIE")) { id = 335; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "CONCATENATE")) { id = 336; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "POWER")) { id = 337; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "PIVOT.ADD.DATA")) { id = 338; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.PIVOT.TABLE")) { id = 339; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.PIVOT.FIELD")) { id = 340; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GET.PIVOT.ITEM")) { id = 341; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "RADIANS")) { id = 342; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "DEGREES")) { id = 343; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "SUBTOTAL")) { id = 344; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SUMIF")) { id = 345; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "COUNTIF")) { id = 346; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "COUNTBLANK")) { id = 347; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "SCENARIO.GET")) { id = 348; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "OPTIONS.LISTS.GET")) { id = 349; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "ISPMT")) { id = 350; argMin = 4; argMax = 4; }
      else if (ArchiveCodec.equalsString(name, "DATEDIF")) { id = 351; argMin = 3; argMax = 3; }
      else if (ArchiveCodec.equalsString(name, "DATESTRING")) { id = 352; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "NUMBERSTRING")) { id = 353; argMin = 2; argMax = 2; }
      else if (ArchiveCodec.equalsString(name, "ROMAN")) { id = 354; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "OPEN_DIALOG")) { id = 355; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "SAVE_DIALOG")) { id = 356; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "VIEW_GET")) { id = 357; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "GETPIVOTDATA")) { id = 358; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "HYPERLINK")) { id = 359; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "PHONETIC")) { id = 360; argMin = 1; argMax = 1; }
      else if (ArchiveCodec.equalsString(name, "AVERAGEA")) { id = 361; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "MAXA")) { id = 362; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "MINA")) { id = 363; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "STDEVPA")) { id = 364; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "VARPA")) { id = 365; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "STDEVA")) { id = 366; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "VARA")) { id = 367; argMin = 1; argMax = -1; }
      else if (ArchiveCodec.equalsString(name, "BAHTTEXT")) { id = 368; argMin = 1; argMax = 1; }
    }

    // The last guard is reached only when none of the three earlier blocks matched. An unknown
    // name therefore pays for every comparison in every block before it can be rejected. For
    // example, "FOO" fails all four blocks and leaves id at Integer.MAX_VALUE.
    if (id == Integer.MAX_VALUE) {
      // Ids 369 through 379 are found here, keeping the gap at 373 that the switch also has. After
      // RTD, the chain moves on to names that all receive one shared id instead of ids of their
      // own.
      if (ArchiveCodec.equalsString(name, "THAIDAYOFWEEK")) {
        id = 369; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "THAIDIGIT")) {
        id = 370; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "THAIMONTHOFYEAR")) {
        id = 371; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "THAINUMSOUND")) {
        id = 372; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "THAISTRINGLENGTH")) {
        // THAISTRINGLENGTH takes 374, with no name assigned to 373. This matches the switch, where
        // case 374 returns the same name with the same bounds of 1 and 1.
        id = 374; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "ISTHAIDIGIT")) {
        id = 375; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "ROUNDBAHTDOWN")) {
        id = 376; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "ROUNDBAHTUP")) {
        id = 377; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "THAIYEAR")) {
        id = 378; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "RTD")) {
        // RTD at 379 is the last name that lookupFunctionById can map back to text. Its bounds, 1
        // and -1, match case 379 in that switch exactly.
        id = 379; argMin = 1; argMax = -1;
      // Known names that all share the id 65535
      } else if (ArchiveCodec.equalsString(name, "BIN2DEC")) {
        // Every branch from here to the end stores 65535 as the id. A caller therefore cannot tell
        // BIN2DEC, MROUND and the names in between apart by the id alone, only by the bounds or by
        // the name it already holds. lookupFunctionById has no case for 65535, so for these names
        // the round trip from name to id and back to name returns false.
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "DEC2BIN")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "HEX2DEC")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "DEC2HEX")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "HEX2BIN")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "BIN2HEX")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "DEC2OCT")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "OCT2DEC")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "HEX2OCT")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "OCT2HEX")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "BIN2OCT")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "OCT2BIN")) {
        id = 65535; argMin = 1; argMax = 1;
      } else if (ArchiveCodec.equalsString(name, "WEEKNUM")) {
        // WEEKNUM is the only entry in this shared-id group that takes a range of 1 to 2
        // arguments. The number-base conversion names above it are all fixed at 1 and 1. A caller
        // that checks argument counts still gets distinct bounds here, even though the id is the
        // same 65535.
        id = 65535; argMin = 1; argMax = 2;
      } else if (ArchiveCodec.equalsString(name, "YEARFRAC")) {
        // YEARFRAC reports 2 to 3 arguments, the widest range within the 65535 group. EOMONTH and
        // MROUND, which follow it, are both fixed at 2 and 2.
        id = 65535; argMin = 2; argMax = 3;
      } else if (ArchiveCodec.equalsString(name, "EOMONTH")) {
        id = 65535; argMin = 2; argMax = 2;
      } else if (ArchiveCodec.equalsString(name, "MROUND")) {
        // After MROUND the chain ends with no final else. Any name still unmatched keeps
        // Integer.MAX_VALUE, and the method falls through to its false return without writing any
        // output.
        id = 65535; argMin = 2; argMax = 2;
      }
    }

    // Results are written only after a match, so the sinks of a caller that gets false keep their
    // previous contents. This mirrors the null-name check in lookupFunctionById.
    if (id != Integer.MAX_VALUE) {
      // Here out is checked for null, so a caller that wants only the bounds may pass null for it.
      // When out is supplied, it receives the id as an int, so values above 255, such as 379 or
      // 65535, arrive unchanged.
      if (out != null) out.setInt(id);
      // The bounds are written in the same way as in lookupFunctionById. The cast keeps every
      // value unchanged, because the bounds only range from -1 to 4.
      if (minArgsOut != null) minArgsOut.setShort((short) argMin);
      if (maxArgsOut != null) maxArgsOut.setShort((short) argMax);
    }

    // This returns true exactly when one of the four blocks matched, whichever block it was. For
    // example, "WEEKNUM" returns true with id 65535 and bounds 1 and 2, while "FOO" returns false
    // and leaves every sink untouched.
    return id != Integer.MAX_VALUE;
  }

}
