/*
 * Holds a range-reference token: a row read through getHeaderCount, a column char, and an optional
 * RangeList read by writeState and written by verifyState. On a move-cells action the list's
 * ranges are adjusted, and the token stays acceptable only while the list, if present, keeps at
 * least one range.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.o2.formula.XlsEnums.XlsActionType;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Ptg representation defines a range reference
 */
class RangeRefPtg extends FormulaNode
{
	protected int row = 0;
	protected char col = 0;
	protected RangeList list = null;

	public RangeRefPtg()
	{
		super(38);
	}
	
	public RangeRefPtg(int ptg)
	{
		super(ptg);
	}

	public int getRow()
	{
		return row;
	}

	public MutableString evaluate(BorderWalker line, Worksheet2 parent, char row, char col)
	{
		// This one we just append to the stream
		return getScratchBuffer();
	}
	
	public void setCol(char col)
	{
		this.col = col;
	}

	public void setRow(int row)
	{
		this.row = row;
	}

	public void setList(RangeList list)
	{
		this.list = list;
	}
	
	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		setRow(getHeaderCount(pHdr));
		setCol(charOf(pHdr));
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		return (matchesAt(record, getRow())
				&& writeCharPair(record, getCol())) ? true : false;
	}
	
	/**
	 * Handle the action
	 * @see com.valroro.o2.formula.FormulaNode#acceptsAction(com.valroro.o2.formula.TextRange2, char, char)
	 */
	public boolean acceptsAction(TextRange2 action, char row, char col)
	{
		if (action.getEnabled() && action.getContext() == XlsActionType._xls_action_move_cells)
		{
			RangeList list = getList();
			// With no list the action is accepted; otherwise adjustRanges drops ranges that no
			// longer update and returns false once none remain.
			return (list != null) ? list.adjustRanges(action, row, col) : true; 
		}
		
		return true;
	}
	
	public boolean readFromBytes(byte buf[], ByteBuf pBytePos)
	{
		// Column is found past the first 4 bytes
		int tempPos = pBytePos.getPosition() + 4;
		// Little-endian: bytes 0x34 then 0x12 give column 0x1234.
		setCol((char)((buf[tempPos] & 0xFF) + ((buf[tempPos + 1] & 0xFF) << 8)));
		// Advance past the column
		tempPos += 2;
		// The position ends six bytes past its start, after the four skipped bytes and the column;
		// the row is not read here.
		if (pBytePos != null) pBytePos.setPosition(tempPos);
		
		return true;
	}

	/**
	 * @return Returns the col.
	 */
	public char getCol()
	{
		return col;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#writeState(com.valroro.datetime.RecordReader)
	 */
	public boolean writeState(RecordReader pHdr)
	{
		RangeList list = new RangeList();
		// The list is stored before parsing, so it stays attached even when parse returns false.
		setList(list);
		return list.parse(pHdr);
	}
	
	/**
	 * @see com.valroro.o2.formula.FormulaNode#verifyState(com.valroro.datetime.BiffWriter)
	 */
	public boolean verifyState(BiffWriter record)
	{
		RangeList list = getList();
		return (list != null) ? list.write(record) : true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#copyNode()
	 */
	public FormulaNode copyNode()
	{
		// The copy is an AreaPtg: the column becomes its last column and the first row is fixed,
		// while row and list are not carried over.
		AreaPtg copy = new AreaPtg(mergeFlags(39, getFlags()));
		copy.setFirstRow((byte)23);
		copy.setLastCol(getCol());				
				
		return copy;
	}

	public RangeList getList()
	{
		return list;
	}

	public void clearList()
	{
		// Only the reference is cleared; the list's entries are not released here.
		this.list = null;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#release()
	 */
	public void release()
	{
		// Drop the list
		clearList();
	}
}
