/*
 * Reads and writes a row record laid out as row index, first column, then one 16-bit value plus
 * one RkNumber per column, then the last column. readAndMatch derives the entry count from the
 * record size, fills values and records in parallel, and clamps lastCol to that count. matchText
 * and measure use lastCol - firstCol + 1 as the count, so values and records must hold at least
 * that many entries before writing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ArrayValue;
import com.valroro.text.NodeList;

/*
	Row record holding a 16-bit value and an RK number for each
	column from the first column to the last column.
*/
class MultiRecordRange
extends Node
{
	/**
	 * values[i] and item i of records belong to the same column, firstCol + i.
	 */
	public char[] values = null;
	public NodeList records = null;
	protected char rowIndex = 0;  // row this data applies to
	protected char firstCol = 0;  // First column for this record
	protected char lastCol = 0;   // Last column for this record

	public MultiRecordRange()
		 /*------------------------*/
	{

		this.values = null;
		this.records = null;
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
		int first_col = getFirstCol();
		int last_col = getLastCol();
		int rec_size = RkNumber.getSize();
		int elem_count = last_col - first_col + 1;
		// 6 bytes for the row, first-column and last-column fields, plus the RkNumber size and 2
		// bytes per column; columns 3 to 5 give 6 + 3 * (RkNumber.getSize() + 2).
		int size = 6 + (rec_size+2) * elem_count;
		return size;
	}

	public void setRowIndex
		(char val)
		/*-----------------------------------*/
	{
		this.rowIndex = val;
	}

	@Override
	public boolean readAndMatch
		(CharValue byteOrd, RecordReader fromInput, int size_param)
		 /*------------------------------*/
	{
		char rec_size = (char)(RkNumber.getSize() + 2);
		char first_col, last_col, elem_count, idx;

		setRowIndex(ArchiveCodec.readChar(fromInput));
		first_col = ArchiveCodec.readChar(fromInput);
		// The count comes from the record size, not from the stored columns: each entry takes
		// RkNumber.getSize() + 2 bytes after the 6 fixed bytes.
		elem_count = (char)((size_param-6) / rec_size);
		this.values = new char[elem_count];
		this.records = ArchiveCodec.getDefaultState();
		for (idx = 0; idx < elem_count; ++idx)
		{
			this.values[idx] = ArchiveCodec.readChar(fromInput);
			RkNumber rk_num = new RkNumber();
			rk_num.readRk(fromInput);
			// Appended in read order, so records stays in column order alongside values.
			ArchiveCodec.appendItem(this.records,rk_num,false);
		}
		last_col = ArchiveCodec.readChar(fromInput);
		// clamp the last column to the number of entries read
		if (last_col - first_col + 1 > elem_count)
			last_col = (char)(first_col + elem_count - 1);
		// For example, first_col 2, three entries and a stored last column of 10 give 10 - 2 + 1 =
		// 9 > 3, so lastCol becomes 4; a smaller stored value is kept.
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
		// The count is taken from the columns, which readAndMatch clamped, not from the array
		// lengths.
		count = (char)(getLastCol() - getFirstCol() + 1);
		for (idx = 0; good && (idx < count); ++idx)
		{
			good = ArchiveCodec.writeChar(toOutput,this.values[(int)idx]) &&
				   ((RkNumber)ArchiveCodec.itemAt
				    (this.records,idx)).matchesRk(toOutput);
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
		/*---------------------*/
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
		/*---------------------*/
	{
		this.lastCol = param;
	}

	public char getValue
		(char index)
		/*------------------------*/
	{
		return this.values[(int)index];
	}

	public RkNumber getRecord
		(char index)
		/*---------------------------*/
	{
		// index counts from firstCol, not from column 0 of the sheet.
		return (RkNumber)
			   ArchiveCodec.getItem((ArrayValue)this.records, (int)index);
	}

	@Override
	public void dispose()
		 /*--------------------*/
	{
		this.values = null;
		// The RkNumber children are released before the list that holds them.
		ArchiveCodec.releaseChildren(this.records);
		if (this.records != null)
		{
			this.records.release();
			this.records = null;
		}
	}
}
