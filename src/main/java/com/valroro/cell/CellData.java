package com.valroro.cell;

import com.valroro.text.MutableString;
import com.valroro.o2.formula.CellFormat3;

/**
 * Public-field holder for one cell; merged starts false, the other fields null.
 */
public class CellData {
	public String text;
	public CellFormat3 model;
	public MutableString password;
	public boolean merged = false;	
	/** Set when the document has just been loaded, so the view can place the caret on its first showing. */
	public boolean justOpened = false;
}
