package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * The SUM attribute of a stored formula (ptgAttrSum): a SUM of the one operand on top, written
 * without a function token; its two data bytes are unused.
 */
class Record6416 extends FormulaNode
{
	protected char data = 0;

	public Record6416(int ptg)
	{
		super(ptg);
	}

	/** Wraps the top operand as SUM(operand). */
	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char col)
	{
		return evaluateBinary(walker, new MutableString("SUM("), new MutableString(")"));
	}

	@Override
	public boolean readState(RecordReader reader)
	{
		data = ArchiveCodec.charOf(reader);
		return true;
	}

	@Override
	public boolean checkState(BiffWriter writer)
	{
		return ArchiveCodec.writeCharPair(writer, data);
	}

	@Override
	public void release()
	{
	}
}
