package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * The space attribute of a stored formula in a volatile formula (ptgAttrSpaceSemi); the same
 * as Record6464 otherwise.
 */
class Record6465 extends FormulaNode
{
	protected byte kind = 0;
	protected byte count = 0;

	public Record6465(int ptg)
	{
		super(ptg);
	}

	/**
	 * Hands the whitespace to the walker, which puts it in front of the next token's text; renders
	 * as nothing itself.
	 */
	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char col)
	{
		walker.addPending(new PendingOperator(kind & 0xFF, count & 0xFF));
		return new MutableString("");
	}

	@Override
	public boolean readState(RecordReader reader)
	{
		kind = ArchiveCodec.readByte(reader);
		count = ArchiveCodec.readByte(reader);
		return true;
	}

	@Override
	public boolean checkState(BiffWriter writer)
	{
		return ArchiveCodec.writeByte(writer, kind) && ArchiveCodec.writeByte(writer, count);
	}

	@Override
	public void release()
	{
	}
}
