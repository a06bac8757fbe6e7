/*
 * Holds a block of optional fields whose presence is governed by bits 23, 24 and 25 of a
 * BitFlagRecord: two single shorts and a nested TextAlignmentAtom. read decodes the flag record
 * first and then only the fields whose bits are set, in the order bit 23, bit 25, bit 24. write
 * rebuilds those three bits from which fields are non-null before writing, so the fields, not
 * stale flags, decide what is emitted. getSize follows the flags as they stand, so it matches
 * write only once the bits agree with the fields.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharacterProperties2 extends BaseValue
{
	public CharacterProperties2()
	{
		flags = new BitFlagRecord();
		leftIndent = null;
		rightIndent = null;
		extraData = null;
	}

	/**
	 * Example: with bits 23 and 25 set the size is flags.size() + 2 + 2; extraData counts only
	 * when bit 24 is set, and it must then be non-null.
	 */
	public int getSize()
	{
		int i = 0;

		i += flags.size();

		if (flags.flagBit23)
		{
			i += 2;
		}
		if (flags.flagBit25)
		{
			i += 2;
		}
		if (flags.flagBit24)
		{
			i += extraData.size();
		}

		return i;
	}

	/**
	 * A one-element array marks a value as present, and a field whose bit is clear keeps what it
	 * held. If the flag record fails, the shorts are still read but extraData is not.
	 */
	public boolean read(ByteArrayReader input, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		if (flags.read(input, idCounter))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		if (flags.flagBit23)
		{
			leftIndent = new short[1];
			leftIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit25)
		{
			rightIndent = new short[1];
			rightIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.flagBit24)
		{
			extraData = new TextAlignmentAtom();
			if (bIsValid && extraData.read(input, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}

		return bIsValid;
	}

	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		// Rebuilding the bits here keeps the written mask in line with the values that follow; a
		// non-null leftIndent or rightIndent must hold at least one element.
		flags.flagBit23 = leftIndent != null;
		flags.flagBit25 = rightIndent != null;
		flags.flagBit24 = extraData != null;

		if (flags.write(output, idCounter) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		// Once any step fails, the later steps are skipped and false is returned.
		if (flags.flagBit23)
		{
			if (bIsValid && ArchiveCodec.charAt(output, leftIndent[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit25)
		{
			if (bIsValid && ArchiveCodec.charAt(output, rightIndent[0]))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		if (flags.flagBit24)
		{
			if (bIsValid && extraData.write(output, idCounter))
			{
				bIsValid = true;
			}
			else
			{
				bIsValid = false;
			}
		}
		return bIsValid;
	}

	/**
	 * Releases the nested records; flags becomes null, so the object must not be sized, read or
	 * written afterward.
	 */
	@Override
	public void dispose()
	{
		if (flags != null)
		{
			flags.release();
			flags = null;
		}
		leftIndent = null;
		rightIndent = null;
		if (extraData != null)
		{
			extraData.release();
			extraData = null;
		}
	}

	public BitFlagRecord flags = null;
	public short[] leftIndent = null;
	public short[] rightIndent = null;
	public TextAlignmentAtom extraData = null;
}
