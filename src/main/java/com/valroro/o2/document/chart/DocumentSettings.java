package com.valroro.o2.document.chart;

import java.util.HashMap;

/**
 * One RTF control word the reader knows: its name, the value it takes when written without a
 * parameter, and whether it opens a destination (a group whose text belongs to that word).
 * settings maps every known name to its definition; a word not listed is ignored by the reader.
 */
class DocumentSettings {
   static final HashMap<String, DocumentSettings> settings = new HashMap<String, DocumentSettings>();

   final String name;
   final int defaultValue;
   final boolean flag;

   private DocumentSettings(String name, int defaultValue, boolean flag) {
      this.name = name;
      this.defaultValue = defaultValue;
      this.flag = flag;
   }

   private static void add(String name, int defaultValue, boolean flag) {
      settings.put(name, new DocumentSettings(name, defaultValue, flag));
   }

   // Toggles and flags (b, i, sub, ...) are on when written bare, so they default to 1. Values
   // default as RTF does: a 12-point font (fs 24), a US Letter page of 12240 x 15840 twips, side
   // margins of 1800 and top/bottom of 1440 twips, headers and footers 720 twips from the edge,
   // one column with 720-twip spacing, and pictures at full scale (100).
   static {
      add("afs", 24, false);
      add("b", 1, false);
      add("bliptag", 0, false);
      add("blue", 0, false);
      add("brdrb", 0, false);
      add("brdrcf", 0, false);
      add("brdrl", 0, false);
      add("brdrr", 0, false);
      add("brdrs", 0, false);
      add("brdrt", 0, false);
      add("brdrw", 0, false);
      add("brsp", 0, false);
      add("bullet", 0, false);
      add("cb", 0, false);
      add("cell", 0, false);
      add("cellx", 0, false);
      add("cf", 0, false);
      add("colno", 0, false);
      add("colortbl", 0, true);
      add("cols", 1, false);
      add("colsr", 0, false);
      add("colsx", 720, false);
      add("column", 0, false);
      add("colw", 0, false);
      add("deff", 0, false);
      add("emdash", 0, false);
      add("emfblip", 0, false);
      add("endash", 0, false);
      add("endnhere", 0, false);
      add("f", 0, false);
      add("fi", 0, false);
      add("fonttbl", 0, true);
      add("footer", 0, true);
      add("footerf", 0, true);
      add("footerl", 0, true);
      add("footerr", 0, true);
      add("footery", 720, false);
      add("fs", 24, false);
      add("green", 0, false);
      add("header", 0, true);
      add("headerf", 0, true);
      add("headerl", 0, true);
      add("headerr", 0, true);
      add("headery", 720, false);
      add("highlight", 0, false);
      add("i", 1, false);
      add("intbl", 1, false);
      add("jpegblip", 0, false);
      add("ldblquote", 0, false);
      add("li", 0, false);
      add("line", 0, false);
      add("linebetcol", 0, false);
      add("lquote", 0, false);
      add("margb", 1440, false);
      add("margl", 1800, false);
      add("margr", 1800, false);
      add("margt", 1440, false);
      add("nosupersub", 0, false);
      add("page", 0, false);
      add("pagebb", 0, false);
      add("paperh", 15840, false);
      add("paperw", 12240, false);
      add("par", 0, false);
      add("pard", 0, false);
      add("piccropb", 0, false);
      add("piccropl", 0, false);
      add("piccropr", 0, false);
      add("piccropt", 0, false);
      add("pich", 0, false);
      add("pichgoal", 0, false);
      add("picprop", 0, true);
      add("picscalex", 100, false);
      add("picscaley", 100, false);
      add("pict", 0, true);
      add("picw", 0, false);
      add("picwgoal", 0, false);
      add("plain", 0, false);
      add("pnfs", 0, false);
      add("pngblip", 0, false);
      add("qc", 0, false);
      add("qj", 0, false);
      add("ql", 0, false);
      add("qr", 0, false);
      add("rdblquote", 0, false);
      add("red", 0, false);
      add("ri", 0, false);
      add("row", 0, false);
      add("rquote", 0, false);
      add("s", 0, false);
      add("sa", 0, false);
      add("sb", 0, false);
      add("sbkcol", 0, false);
      add("sbkeven", 0, false);
      add("sbknone", 0, false);
      add("sbkodd", 0, false);
      add("sbkpage", 0, false);
      add("sect", 0, false);
      add("sectd", 0, false);
      add("shp", 0, true);
      add("shpbottom", 0, false);
      add("shpbxcolumn", 0, false);
      add("shpbxignore", 0, false);
      add("shpbxmargin", 0, false);
      add("shpbxpage", 0, false);
      add("shpbyignore", 0, false);
      add("shpbymargin", 0, false);
      add("shpbypage", 0, false);
      add("shpbypara", 0, false);
      add("shpfblwtxt", 0, false);
      add("shpfhdr", 0, false);
      add("shpinst", 0, true);
      add("shpleft", 0, false);
      add("shplid", 0, false);
      add("shppict", 0, true);
      add("shpright", 0, false);
      add("shptop", 0, false);
      add("shpwr", 0, false);
      add("shpwrk", 0, false);
      add("sn", 0, true);
      add("sp", 0, true);
      add("shpz", 0, false);
      add("strike", 1, false);
      add("stylesheet", 0, true);
      add("sub", 1, false);
      add("super", 1, false);
      add("sv", 0, true);
      add("tab", 0, false);
      add("trgaph", 0, false);
      add("trkeep", 0, false);
      add("trleft", 0, false);
      add("trowd", 0, false);
      add("trqc", 0, false);
      add("trql", 0, false);
      add("trqr", 0, false);
      add("trrh", 0, false);
      add("tx", 0, false);
      add("u", 0, false);
      add("uc", 1, false);
      add("ul", 1, false);
      add("uld", 1, false);
      add("uldashd", 1, false);
      add("uldashdd", 1, false);
      add("uldb", 1, false);
      add("ulhwave", 1, false);
      add("ulnone", 0, false);
      add("v", 1, false);
   }
}
