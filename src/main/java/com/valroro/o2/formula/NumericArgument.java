/*
 * Attribute record holding three char fields followed by a double. readAndMatch reads flags,
 * value, extra and the number in that order, and matchText writes them in the same order, so the
 * two must change together.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class NumericArgument extends CellAttributes
{
	protected double number = 0;


	public NumericArgument()
	{
	}

	public double getNumber()
	{
		return number;
	}

	/**
	 * @see CellAttributes#measure
	 */
	@Override
	public int measure(CharValue reader)
	{
		// Fixed at 14 whatever the reader holds; it does not depend on the field values.
		return 7 * 2;
	}

	public void setNumber(double number)
	{
		this.number = number;
		return;
	}

	/**
	 * @see CellAttributes#readAndMatch
	 */
	@Override
	public boolean readAndMatch(CharValue header, RecordReader ioStream, int xxxReader)
	{
		setFlags(ArchiveCodec.charOf(ioStream));
		setValue(ArchiveCodec.charOf(ioStream));
		setExtra(ArchiveCodec.charOf(ioStream));
		setNumber(ArchiveCodec.readDouble(ioStream));
		// Always returns true.
		return true;
	}

	/**
	 * @see CellAttributes#matchText
	 */
	@Override
	public boolean matchText(CharValue header, BiffWriter ioStream)
	{
		// The && chain stops at the first write that returns false, so later fields are not
		// written and false is returned.
		return ArchiveCodec.writeCharPair(ioStream, (getFlags()))
				&& ArchiveCodec.writeCharPair(ioStream, (getValue()))
				&& ArchiveCodec.writeCharPair(ioStream, (getExtra()))
				&& ArchiveCodec.writeDouble(ioStream, (getNumber()));
	}

	@Override
	public void release()
	{
	}

}
