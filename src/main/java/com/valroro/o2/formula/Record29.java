package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

/**
 * A logical constant in a stored formula (ptgBool): one byte, 1 for TRUE and 0 for FALSE.
 */
class Record29 extends FormulaNode
{
	protected boolean value = false;

	public Record29(int ptg)
	{
		super(ptg);
	}

	public boolean getValue()
	{
		return value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	@Override
	public MutableString evaluate(BorderWalker walker, Worksheet2 sheet, char row, char col)
	{
		return new MutableString(value ? "TRUE" : "FALSE");
	}

	@Override
	public boolean readState(RecordReader reader)
	{
		// Any non-zero byte reads as TRUE; checkState writes 1 or 0.
		setValue(ArchiveCodec.readByte(reader) != 0);
		return true;
	}

	@Override
	public boolean checkState(BiffWriter writer)
	{
		return ArchiveCodec.writeByte(writer, (byte) (value ? 1 : 0));
	}

	@Override
	public void release()
	{
	}
}
