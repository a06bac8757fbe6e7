package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The style block of a character format: one 16-bit word of style bits that follows the format's
 * flag words when any style bit is set there. The word is kept as read and written back unchanged.
 */
class StyleFlags extends BaseValue
{
	public char bits = 0;

	public StyleFlags()
	{
		this.bits = 0;
	}

	/**
	 * Byte size of the block: one 16-bit word.
	 */
	public int getType()
	{
		return 2;
	}

	public boolean readFlags(ByteArrayReader rIn, IdCounter rContext)
	{
		this.bits = ArchiveCodec.readCharValue(rIn);
		return true;
	}

	public boolean writeFlags(BufferWriter rOut, IdCounter rContext)
	{
		return ArchiveCodec.writeCharToBuffer(rOut, this.bits);
	}
}
