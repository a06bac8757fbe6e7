/*
 * Holds a single-cell reference as one char, read and written as exactly one char, and evaluates
 * to whatever getScratchBuffer returns without touching the border walker.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * Ptg representation defines a single cell reference
 *
 */
class RefPtg extends FormulaNode
{
	/**
	 * Stays 0 until readState or setRef stores a value.
	 */
	protected char ref = 0;
	
	public RefPtg(int ptg)
	{
		super(ptg);
	}

	public char getRef()
	{
		return ref;
	}

	public MutableString evaluate(BorderWalker line, Worksheet2 parent, char row, char col)
	{
		return getScratchBuffer();
	}

	public void setRef(char ref)
	{
		this.ref = ref;
	}
	
	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		setRef(charOf(pHdr));
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		return writeCharPair(record, getRef());
	}
	
	public void release()
	{
	}
}
