/*
 * Holds a cell-range token: a first and last row, each a byte, and a first and last column, each a
 * char. They are read from a formula record and written back in the same order, and evaluate
 * returns getScratchBuffer's result without touching the border walker.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * Ptg representation defines a cell range
 *
 */
class AreaPtg extends FormulaNode
{
	/**
	 * Rows are Java bytes, so they are signed and range from -128 to 127.
	 */
	protected byte firstRow = 0;
	protected byte lastRow = 0;
	protected char firstCol = 0;
	protected char lastCol = 0;
	
	public AreaPtg(int ptg)
	{
		super(ptg);
	}

	public byte getFirstRow()
	{
		return firstRow;
	}

	public MutableString evaluate(BorderWalker line, Worksheet2 parent, char row, char col)
	{
		return getScratchBuffer();
	}

	public void setFirstRow(byte firstRow)
	{
		this.firstRow = firstRow;
	}

	public void setFirstCol(char firstCol)
	{
		this.firstCol = firstCol;
	}
	
	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		// Fields are read in the order checkState writes them: first row, last row, first column,
		// last column; true is returned whatever the reader yields.
		setFirstRow(readByte(pHdr));
		setLastRow(readByte(pHdr));
		setFirstCol(charOf(pHdr));
		setLastCol(charOf(pHdr));
		
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		// The && chain stops at the first failed write, leaving later fields unwritten and
		// returning false.
		return (writeByte(record, getFirstRow())
				&& writeByte(record, getLastRow())
				&& writeCharPair(record, getFirstCol())
				&& writeCharPair(record, getLastCol()));
	}

	/**
	 * @return Returns the lastRow.
	 */
	public byte getLastRow()
	{
		return lastRow;
	}
	
	/**
	 * @param lastRow The lastRow to set.
	 */
	public void setLastRow(byte lastRow)
	{
		this.lastRow = lastRow;
	}
	
	/**
	 * @param lastCol The lastCol to set.
	 */
	public void setLastCol(char lastCol)
	{
		this.lastCol = lastCol;
	}

	/**
	 * @return Returns the firstCol.
	 */
	public char getFirstCol()
	{
		return firstCol;
	}

	/**
	 * @return Returns the lastCol.
	 */
	public char getLastCol()
	{
		return lastCol;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#release()
	 */
	public void release()
	{
	}
}
