/*
 * A record atom of type RT_TextRulerAtom whose whole body is one RulerProperties block. readAtom
 * and writeAtom hand the stream to props, and getRecordVersion adds the props size to the base
 * value. Unlike ParagraphFormatAtom, there is no leading char.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class RulerAtom extends GroupShape
{
	public RulerAtom()
	{
		// Initialize attributes
		super((byte) 0, (char) 0, (char)PptConstants.RecordType.RT_TextRulerAtom.getCode());
		props = new RulerProperties();
	}

	@Override
	public int getRecordVersion()
	{
		int i = super.getRecordVersion() + props.getSize();
		return i;
	}

	@Override
	public boolean readAtom(ByteArrayReader input, IdCounter idCounter)
	{
		boolean bIsValid = true;
		// The cast requires the caller to pass a ShapeContext, which RulerProperties.read and
		// write take.
		ShapeContext sstContext = (ShapeContext) idCounter;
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
		if (props.write(output, sstContext) && bIsValid)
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
		// props becomes null here, so the atom must not be sized, read or written afterward.
		if (props != null)
		{
			props.release();
			props = null;
		}
	}

	public RulerProperties props = null;
}
