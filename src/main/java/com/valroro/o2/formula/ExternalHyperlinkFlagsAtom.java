/*
 * Unpacks three booleans from masks 1, 2 and 4 of one int on read and packs them back on write;
 * other bits are not kept. Example: a stored 7 sets all three flags and writes back 7, while 9
 * keeps only flagOne and writes back 1.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalHyperlinkFlagsAtom extends GroupShape
{

	// Fields
	public boolean	flagOne;
	public boolean	flagTwo;
	public boolean	flagThree;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalHyperlinkFlagsAtom()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalHyperlinkFlagsAtom.getCode());
		flagOne = false;
		flagTwo = false;
		flagThree = false;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		int holder = ArchiveCodec.readInt(reader);
		flagOne = (holder & 1) != 0;
		flagTwo = (holder & 2) != 0;
		// Unlike EnvelopeFlagsAtom, the third flag here uses mask 4, not 8.
		flagThree = (holder & 4) != 0;
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		int holder = 0;
		holder |= flagOne ? 1 : 0;
		holder |= flagTwo ? 2 : 0;
		holder |= flagThree ? 4 : 0;
		return ArchiveCodec.groupSubstring(writer, holder);
	}

	@Override
	public void release()
	{
	}
}
