package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharacterProperties2 extends BaseValue
{
	/**
	 * This follows the same layout rule as the paragraph properties: a flag record, then a 2-byte
	 * left indent, a 2-byte right indent and an extraData record, each present only when its flag
	 * is set.
	 */
	public CharacterProperties2()
	{
		flags = new BitFlagRecord();
		leftIndent = null;
		rightIndent = null;
		extraData = null;
	}

	/**
	 * For example, with both indents present and no extraData, the size is flags.size() + 4.
	 */
	public int getSize()
	{
		int i = 0;

		i += flags.size();

		if (flags.hasLeftIndent)
		{
			i += 2;
		}
		if (flags.hasRightIndent)
		{
			i += 2;
		}
		if (flags.hasExtraData)
		{
			i += extraData.size();
		}

		return i;
	}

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
		if (flags.hasLeftIndent)
		{
			leftIndent = new short[1];
			leftIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasRightIndent)
		{
			rightIndent = new short[1];
			rightIndent[0] = ArchiveCodec.shortOf(input);
		}
		if (flags.hasExtraData)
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

		// Flags are rebuilt from null checks, so the written mask matches the fields that follow
		// it.
		flags.hasLeftIndent = leftIndent != null;
		flags.hasRightIndent = rightIndent != null;
		flags.hasExtraData = extraData != null;

		if (flags.write(output, idCounter) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		if (flags.hasLeftIndent)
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
		if (flags.hasRightIndent)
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
		if (flags.hasExtraData)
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
