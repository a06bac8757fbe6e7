/*
 * Wraps a ParagraphProperties3 behind a leading indent level and bullet character. read takes the
 * level with ArchiveCodec.getRowCount, then the char, then the nested properties, and write emits
 * them in that same order. depth is set only by the constructor and is never read or written.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class IndentedParagraphProperties extends BaseValue
{
	public IndentedParagraphProperties(int depth)
	{
		indentLevel = 0;
		bulletChar = 0;
		props = new ParagraphProperties3();
		this.depth = depth;
	}

	/**
	 * The constant 6 covers the level and character that come before the nested properties.
	 */
	public int getSize()
	{
		int i = props.getSize() + 6;
		return i;
	}

	public void applyTo(ShapeContainer shape)
	{
		props.applyTo(shape);
	}

	public boolean read(ByteArrayReader input, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		indentLevel = ArchiveCodec.getRowCount(input);
		bulletChar = ArchiveCodec.readChar2(input);

		if (props.read(input, idCounter) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		return bIsValid;
	}

	/**
	 * Stops at the first failing step; the later steps are skipped and false is returned.
	 */
	public boolean write(BufferWriter output, ShapeContext idCounter)
	{
		boolean bIsValid = true;

		if (ArchiveCodec.groupSubstring(output, indentLevel) && bIsValid)
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		if (bIsValid && ArchiveCodec.matchesChar(output, bulletChar))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		if (bIsValid && props.write(output, idCounter))
		{
			bIsValid = true;
		}
		else
		{
			bIsValid = false;
		}
		return bIsValid;
	}

	/**
	 * Only props is released; indentLevel, bulletChar and depth are left as they are.
	 */
	@Override
	public void dispose()
	{
		if (props != null)
		{
			props.release();
			props = null;
		}
	}

	public int indentLevel = 0;
	public char bulletChar = 0;
	public ParagraphProperties3 props = null;
	public int depth = 0;
}
