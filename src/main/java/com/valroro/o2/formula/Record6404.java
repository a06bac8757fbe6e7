package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * The CHOOSE attribute of a stored formula (ptgAttrChoose): the number of choices, then one jump
 * offset per choice and one past the last. It only guides evaluation and adds nothing to the
 * formula text.
 */
class Record6404 extends FormulaNode
{
	protected char count = 0;
	protected char[] offsets = new char[0];

	public Record6404(int ptg)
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
		// count choices give count + 1 offsets, e.g. 3 choices are followed by 4 offsets.
		count = ArchiveCodec.charOf(reader);
		offsets = new char[count + 1];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = ArchiveCodec.charOf(reader);
		}
		return true;
	}

	@Override
	public boolean checkState(BiffWriter writer)
	{
		boolean ok = ArchiveCodec.writeCharPair(writer, count);
		for (int i = 0; ok && i < offsets.length; i++)
		{
			ok = ArchiveCodec.writeCharPair(writer, offsets[i]);
		}
		return ok;
	}

	@Override
	public void release()
	{
	}
}
