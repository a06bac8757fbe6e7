package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/**
 * An array constant in a stored formula (ptgArray). The token itself holds seven reserved bytes;
 * the array's values are stored after the formula's tokens.
 */
class Record32 extends FormulaNode
{
	/** The number of reserved bytes after the token. */
	protected static final int RESERVED_SIZE = 7;

	public Record32(int ptg)
	{
		super(ptg);
	}

	@Override
	public boolean readState(RecordReader reader)
	{
		// The reserved bytes carry nothing and are skipped.
		for (int i = 0; i < RESERVED_SIZE; i++)
			ArchiveCodec.readByte(reader);
		return true;
	}

	@Override
	public boolean checkState(BiffWriter writer)
	{
		boolean ok = true;
		for (int i = 0; ok && i < RESERVED_SIZE; i++)
			ok = ArchiveCodec.writeByte(writer, (byte) 0);
		return ok;
	}

	@Override
	public void release()
	{
	}
}
