package com.valroro.o2.formula;

/**
 * The character format a table style gives the text of one kind of cell (header, body or total
 * row). Only the fields whose bit is set in format.mask apply: 0x1 font size, 0x2 underline
 * colour, 0x4 character spacing, 0x8 complex-script font size, 0x10 font name, 0x20 East Asian
 * font size, 0x40 italic (see DocumentLayoutManager.applyCellTextStyle).
 */
public class CellTextStyle {
	public final Format format = new Format();

	public static class Format {
		public int mask = 0;
		public double fontSize = 0.0;
		public int underlineColor = 0;
		public double characterSpacing = 0.0;
		public double complexScriptFontSize = 0.0;
		public String fontName = null;
		public double eastAsianFontSize = 0.0;
		public boolean italic = false;
	}
}
