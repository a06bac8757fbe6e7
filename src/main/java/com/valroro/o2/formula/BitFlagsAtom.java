/*
 * Keeps three flags packed in one 16-bit word: read sets them from bits 1, 2 and 4 and write packs
 * them back into the same bits, so any other bits in the word are dropped.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class BitFlagsAtom extends BaseValue
{
	public boolean flagOne = false;
	public boolean flagTwo = false;
	public boolean flagThree = false;

	public BitFlagsAtom()
	{
		this.flagOne = false;
		this.flagTwo = false;
		this.flagThree = false;
	}

	public int size()
	{
		// Two bytes, the width of the single char word read and written.
		return 2;
	}

	public boolean read(ByteArrayReader buffer, ShapeContext context)
	{
		char word = ArchiveCodec.readChar2(buffer);
		this.flagOne = (word & 1) != 0;
		this.flagTwo = (word & 2) != 0;
		this.flagThree = (word & 4) != 0;

		return true;
	}

	public boolean write(BufferWriter output, ShapeContext context)
	{
		// With flagOne and flagThree set this gives 1 | 4 = 5.
		int bits = (this.flagOne?1:0) | (this.flagTwo?2:0) | (this.flagThree?4:0);

		boolean result = ArchiveCodec.writeCharToStream(output, (char)bits);

		return result;
	}

	@Override
	public void release()
	{

	}
}
