/*
 * Holds a function-call token as an argument count and a 16-bit word whose top bit is a flag and
 * whose low 15 bits are the function id. When the flag is clear, evaluate looks the id up in
 * FormulaFunctionTable and has buildCall pop that many arguments off the walker to build the call
 * text.
 */
package com.valroro.o2.formula;

import static com.valroro.datetime.ArchiveCodec.*;

import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;
import com.valroro.text.ShortValue;

/**
 * Ptg representation defines a call to a function
 *
 */
class AttrFunction extends FunctionBase2
{
	protected byte argCount = 0;
	/**
	 * Only the low 15 bits are kept here; bit 0x8000 lives in flagged.
	 */
	protected char value = 0;
	protected boolean flagged = false;
	
	public AttrFunction(int ptg)
	{
		super(ptg);
	}

	public byte getArgCount()
	{
		return argCount;
	}

	public MutableString evaluate(BorderWalker line,
			Worksheet2 parent, char row, char col)
	{
		MutableString ret = null;
		MutableString func = null;
		// A flagged token skips the lookup, so func stays null and the method returns null; an
		// unknown id does the same.
		if (!isFlagged())
		{
			CellHolder value = new CellHolder();
			ShortValue minArgs = new ShortValue((short)0);
			ShortValue maxArgs = new ShortValue((short)0);
			if (FormulaFunctionTable.lookupFunctionById(getValue(), value, minArgs, maxArgs))
				func = value.detachAsText();

			if (value != null) value.release();
		}
		
		if (func != null)
			ret = buildCall(line, func, getArgCount());
		
		return ret;
	}

	public void setArgCount(byte argCount)
	{
		this.argCount = argCount;
	}
	
	public void setValue(char value)
	{
		this.value = value;
	}

	/**
	 * @param bFlagged the flagged to set
	 */
	public void setFlagged(boolean bFlagged)
	{
		this.flagged = bFlagged;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#readState(com.valroro.datetime.RecordReader)
	 */
	public boolean readState(RecordReader pHdr)
	{
		setArgCount(readByte(pHdr));
		char val = charOf(pHdr);
		// Splits the word: 0x8004 gives value 4 with flagged true, 0x0004 gives value 4 with
		// flagged false.
		setValue((char)(val & ~0x8000));
		setFlagged((val & 0x8000) != 0);
		
		return true;
	}

	/**
	 * @see com.valroro.o2.formula.FormulaNode#checkState(com.valroro.datetime.BiffWriter)
	 */
	public boolean checkState(BiffWriter record)
	{
		boolean ret = writeByte(record, getArgCount());
		char val = getValue();
		// Restores the flag bit so the written word equals the one readState split.
		val = (char)(val | (char)(isFlagged() ? 0x8000 : 0));
		ret = ret && writeCharPair(record, val);
		
		return ret;
	}

	/**
	 * @return Returns the value.
	 */
	public char getValue()
	{
		return value;
	}

	/**
	 * @return the flagged state
	 */
	public boolean isFlagged()
	{
		return flagged;
	}

	public void release()
	{
	}
}
