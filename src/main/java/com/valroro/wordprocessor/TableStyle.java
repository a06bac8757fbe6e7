package com.valroro.wordprocessor;

/**
 * The shape of a table to insert or apply, as the table toolbar sends it: its size in rows and
 * columns, the number of header rows, and its border style, width and colour.
 */
public class TableStyle {
	public int rowCount;
	public int columnCount;
	public int headerRowCount;
	public int borderStyle;
	public float borderWidth;
	public int borderColour;
}
