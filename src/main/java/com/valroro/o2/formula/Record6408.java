package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * The skip attribute of a stored formula (ptgAttrGoto): data is the number of bytes to skip,
 * less one. It only guides evaluation and adds nothing to the formula text.
 */
class Record6408 extends FormulaNode
{
	protected char data = 0;

	public Record6408(int ptg)
	{
		super(ptg);
	}

	/** Renders as nothing; the blank result is skipped by the walker. */
	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char col)
	{
		return new MutableString("");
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
