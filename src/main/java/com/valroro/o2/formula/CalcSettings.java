package com.valroro.o2.formula;

public class CalcSettings extends CursorState {

	public int startRow = 0;

	public int startCol = 0;

	public int endRow = 0;

	public int endCol = 0;

	public int rowOffset = 0;

	public int colOffset = 0;

	public int iterations = 0;

	public boolean useRefs = false;

	public boolean markClean = false;

	/**
	 * Every field starts at zero or false except markClean, which starts true.
	 */
	public CalcSettings() {
		startRow = 0;
		startCol = 0;
		endRow = 0;
		endCol = 0;
		rowOffset = 0;
		colOffset = 0;
		iterations = 0;
		useRefs = false;
		markClean = true;
	}

}
