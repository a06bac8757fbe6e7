/*
 * Holds a call to a function with a fixed argument count, identified only by its table index.
 * Evaluate looks the index up in FormulaFunctionTable and, when the entry's minimum and maximum
 * argument counts match, has buildCall pop that many entries to form the call text.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.ShortValue;

/**
 * Ptg representation defines a function that is one of the standard functions
 *
 */
class IndexedFunction extends FunctionBase2
{
	protected char index = 0;
	
	public IndexedFunction(int ptg)
	{
		super(ptg);
	}

	public char getIndex()
	{
		return index;
	}

	@Override
	public MutableString evaluate(BorderWalker line,
			Worksheet2 parent, char row, char col)
	{
		MutableString ret = null;
		CellHolder value = new CellHolder();
		ShortValue minArgs = new ShortValue((short)0);
		ShortValue maxArgs = new ShortValue((short)0);
		
		// If the index is unknown, or the entry's minimum and maximum differ (say 1 and 255), the
		// result is null; variable-count calls go through AttrFunction, which carries its own
		// count.
		if (FormulaFunctionTable.lookupFunctionById(getIndex(), value, minArgs, maxArgs))
			ret = value.detachAsText();
		
		if (value != null) value.release();
		// Check that we are not a function with variable number of args
		if (ret != null && minArgs.get() == maxArgs.get()) 
			ret = buildCall(line, ret, minArgs.get());
		else
			ret = null;
		
		return ret;
	}

	public void setIndex(char index)
	{
		this.index = index;
	}
	
	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		setIndex(charOf(pHdr));
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		return writeCharPair(record, getIndex());
	}
	
	public void release()
	{
	}
}
