/*
 * Holds eleven boolean flags of a presentation-advisor atom, packed into one int. readAtom unpacks
 * bits 0 to 10 into flag0 to flag10, and writeAtom packs them back in the same order. The
 * superclass is built with that atom's record type code.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * PresentationAdvisorFlagsAtom
 */
class PresentationAdvisorFlagsRecord extends GroupShape
{

public boolean flag0 = false;
	public boolean flag1 = false;
	public boolean flag2 = false;
	public boolean flag3 = false;
	public boolean flag4 = false;
	public boolean flag5 = false;
	public boolean flag6 = false;
	public boolean flag7 = false;
	public boolean flag8 = false;
	public boolean flag9 = false;
	public boolean flag10 = false;

	public PresentationAdvisorFlagsRecord()
	{
		// constructor for atom
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_PresentationAdvisorFlags9Atom.getCode());
		flag0 = false;
		flag1 = false;
		flag2 = false;
		flag3 = false;
		flag4 = false;
		flag5 = false;
		flag6 = false;
		flag7 = false;
		flag8 = false;
		flag9 = false;
		flag10 = false;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter ctx)
	{
		// Each flag tests one bit, 2 to the power of its index; for example, 1029 (1024+4+1) sets
		// flag0, flag2 and flag10. Bits above 1024 are not kept, so they are zero after the next
		// write.
		int flags = ArchiveCodec.getRowCount(reader);
		flag0 = (flags & 1) != 0;
		flag1 = (flags & 2) != 0;
		flag2 = (flags & 4) != 0;
		flag3 = (flags & 8) != 0;
		flag4 = (flags & 16) != 0;
		flag5 = (flags & 32) != 0;
		flag6 = (flags & 64) != 0;
		flag7 = (flags & 128) != 0;
		flag8 = (flags & 256) != 0;
		flag9 = (flags & 512) != 0;
		flag10 = (flags & 1024) != 0;

		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter ctx)
	{
		int value = 0
		| (flag0 ? 1 : 0)
		| (flag1 ? 2 : 0)
		| (flag2 ? 4 : 0)
		| (flag3 ? 8 : 0)
		| (flag4 ? 16 : 0)
		| (flag5 ? 32 : 0)
		| (flag6 ? 64 : 0)
		| (flag7 ? 128 : 0)
		| (flag8 ? 256 : 0)
		| (flag9 ? 512 : 0)
		| (flag10 ? 1024 : 0);

		boolean done = ArchiveCodec.groupSubstring(writer, value);
		return done;
	}

	/**
	 * Nothing to release: the record holds only primitive flags.
	 */
	@Override
	public void close()
	{
	}
}
