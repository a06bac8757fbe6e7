package com.valroro.wordprocessor;

/**
 * The shape of a table inserted after the current paragraph (CoreTextPageView.insertTable): its
 * body and header rows, and its body columns with the extra columns on the left and right. The
 * table gets headerRows + bodyRows rows and leftColumns + bodyColumns + rightColumns columns.
 */
public class TableInsertInfo {
	public int bodyRows;
	public int headerRows;
	public int bodyColumns;
	public int leftColumns;
	public int rightColumns;
}
