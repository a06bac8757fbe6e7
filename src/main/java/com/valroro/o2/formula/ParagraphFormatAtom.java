/*
 * A record atom of type RT_TextParagraphFormatExceptionAtom whose body is one char followed by a
 * ParagraphProperties3. readAtom skips that char and fills props, while writeAtom always writes
 * the char as zero before props. getRecordVersion adds the char's 2 bytes plus the props size to
 * the base value. The setters pass straight to props, so the atom can be built without reaching
 * into the nested record.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

// A class to take an entire paragraph properties record
class ParagraphFormatAtom extends GroupShape
{
	public ParagraphFormatAtom()
	{
		super((byte) 0, (char) 0, (char)PptConstants.RecordType.RT_TextParagraphFormatExceptionAtom.getCode());
		props = new ParagraphProperties3();
	}

	@Override
	public int getRecordVersion()
	{
		// Example: a props block of 10 bytes gives the base value + 2 + 10.
		int i = super.getRecordVersion() + 2 + props.getSize();
		return i;
	}

	public void setAnchor(PptConstants.TextDirection anchor)
	{
		props.setAnchor(anchor);
	}

	public void setTabStop(PptConstants.TextAlignment align)
	{
		props.setTabStop(align);
	}

	public void setExtraFlags(boolean pf, boolean bh, boolean spellingError)
	{
		props.setExtraFlags(pf, bh, spellingError);
	}

	@Override
	public boolean readAtom(ByteArrayReader input, IdCounter idCounter)
	{
		boolean bIsValid = true;
		// The cast requires the caller to pass a ShapeContext, since the nested read and write
		// take one.
		ShapeContext sstContext = (ShapeContext) idCounter;
		// The leading char value is read and skipped
		ArchiveCodec.readChar2(input);
		if (props.read(input, sstContext) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		return bIsValid;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter idCounter)
	{
		boolean bIsValid = true;

		ShapeContext sstContext = (ShapeContext) idCounter;

		// The leading char has no field here, so it is always written as zero and the value read
		// earlier is not kept.
		if (ArchiveCodec.matchesChar(output, (char) 0) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		if (bIsValid && props.write(output, sstContext))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}

		return bIsValid;
	}

	@Override
	public void dispose()
	{
		if (props != null)
		{
			props.release();
			props = null;
		}
	}

	public ParagraphProperties3 props = null;
}
