package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * The BASIC-style assignment attribute of a stored formula (ptgAttrBaxcel, with or without the
 * volatile bit). It adds nothing to the formula text; its two data bytes are unused.
 */
class Record6432 extends FormulaNode
{
	protected char data = 0;

	public Record6432(int ptg)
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
