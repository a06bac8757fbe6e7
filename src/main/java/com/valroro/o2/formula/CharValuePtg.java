/*
 * Holds one char value, read and written as a single char, and evaluates to the text fromRange
 * builds from that value and 0.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * Ptg representation defines a single character value
 *
 */
class CharValuePtg extends FormulaNode
{
	protected char value = 0;
	
	public CharValuePtg(int ptg)
	{
		super(ptg);
	}

	public char getValue()
	{
		return value;
	}

	public MutableString evaluate(BorderWalker line,
			Worksheet2 parent, char row, char col)
	{
		return fromRange(getValue(), 0);
	}

	public void setValue(char value)
	{
		this.value = value;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		// readState and checkState each handle exactly one char, so the two must stay symmetric.
		setValue(charOf(pHdr));
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		return writeCharPair(record, getValue());
	}
	
	public void release()
	{
	}
}
