/*
 * Reads and writes a row record of row index, first column, one 16-bit value per column, and last
 * column. readAndMatch derives the value count from the record size and clamps lastCol to it.
 * matchText and measure count columns as lastCol - firstCol + 1, so values must cover that range
 * before a write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/*
	Row record holding one 16-bit value for each column from the
	first column to the last column.
*/
class RowRangeRecord
extends Node
{
	/**
	 * values[i] is the value for column firstCol + i.
	 */
	public char[] values = null;
	protected char rowIndex = 0;  // row this data applies to
	protected char firstCol = 0;  // First column for this record
	protected char lastCol = 0;   // Last column for this record

	public RowRangeRecord()
		 /*----------------------*/
	{
		this.values = null;
	}

	public char getRowIndex()
		/*---------------------*/
	{
		return this.rowIndex;
	}

	@Override
	public int measure
		(CharValue byteOrd)
		/*-------------------------*/
	{
		int elem_count = getLastCol() - getFirstCol() + 1;
		// 6 fixed bytes for the row, first and last column, plus 2 per value; columns 2 to 4 give
		// 6 + 3 * 2 = 12.
		int size = 6 + (elem_count * 2);
		return size;
	}

	public void setRowIndex
		(char val)
		/*----------------------------*/
	{
		this.rowIndex = val;
	}

	@Override
	public boolean readAndMatch
		(CharValue byteOrd, RecordReader fromInput, int size_param)
		 /*-----------------------------*/
	{
		char first_col, last_col, elem_count, idx;

		setRowIndex(ArchiveCodec.readChar(fromInput));
		first_col = ArchiveCodec.readChar(fromInput);
		// A 12-byte record gives (12 - 6) / 2 = 3 values; the stored last column only affects the
		// clamp below.
		elem_count = (char)((size_param-6) / 2);
		this.values = new char[elem_count];
		for (idx = 0; idx < elem_count; ++idx)
			this.values[idx] = ArchiveCodec.readChar(fromInput);
		last_col = ArchiveCodec.readChar(fromInput);
		// clamp the last column to the number of values read
		if (last_col - first_col + 1 > elem_count)
			last_col = (char)(first_col + elem_count - 1);
		// With first_col 5 and 3 values, a stored last column of 9 becomes 7; a stored 6 stays 6,
		// and the third value is kept but not written back.
		setFirstCol(first_col);
		setLastCol(last_col);
		return true;
	}

	@Override
	public boolean matchText
		(CharValue byteOrd, BiffWriter toOutput)
		/*----------------------------*/
	{
		boolean good;
		char idx, count;
		good = ArchiveCodec.writeChar(toOutput,getRowIndex()) &&
			   ArchiveCodec.writeChar(toOutput,getFirstCol());
		count = (char)(getLastCol() - getFirstCol() + 1);
		for (idx = 0; good && (idx < count); ++idx)
		{
			good = ArchiveCodec.writeChar(toOutput,this.values[(int)idx]);
		}
		return good && ArchiveCodec.writeChar(toOutput,getLastCol());
	}

	public char getFirstCol()
		/*----------------------*/
	{
		return this.firstCol;
	}

	public void setFirstCol
		(char param)
		/*-----------------------------*/
	{
		this.firstCol = param;
	}

	public char getLastCol()
		 /*--------------------*/
	{
		return this.lastCol;
	}

	public void setLastCol
		(char param)
		/*-----------------------------*/
	{
		this.lastCol = param;
	}

	public char getValue
		(char index)
		/*------------------------*/
	{
		// index counts from firstCol, not from column 0 of the sheet.
		return this.values[(int)index];
	}

	@Override
	public void dispose()
		 /*--------------------*/
	{
		this.values = null;
	}
}
