/*
 * Unpacks three booleans from one int read from the record body and packs them back into one int
 * on write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class EnvelopeFlagsAtom extends GroupShape
{

	// Fields
	public boolean	firstFlag;
	public boolean	secondFlag;
	public boolean	thirdFlag;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public EnvelopeFlagsAtom()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_EnvelopeFlags9Atom.getCode());
		firstFlag = false;
		secondFlag = false;
		thirdFlag = false;
	}

	/**
	 * Returns the record size
	 *
	 */
	@Override
	public int getRecordVersion()
	{
		// Adds 4 to the base value for the single int this atom writes.
		return super.getRecordVersion() + 4;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter context)
	{
		int holder = ArchiveCodec.readInt(reader);
		// Only masks 1, 2 and 8 are kept. Example: a stored value of 15 sets all three flags and
		// writes back as 11, because bit value 4 and any higher bits are dropped.
		firstFlag = (holder & 1) != 0;
		secondFlag = (holder & 2) != 0;
		thirdFlag = (holder & 8) != 0;
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context)
	{
		int holder = 0;
		holder |= firstFlag ? 1 : 0;
		holder |= secondFlag ? 2 : 0;
		holder |= thirdFlag ? 8 : 0;
		return ArchiveCodec.groupSubstring(writer, holder);
	}

	@Override
	public void release()
	{
	}
}
