/*
 * Holds a char string from an RT_CString record built with instance value 3, sized from the
 * record's byte length; SoundContainer reads one only when the header after the name has instance
 * 3.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CStringBlock extends GroupShape
{
	public char[] chars = null;

	public int length = 0;

	public CStringBlock()
	{
		super((byte) 0, (char)3, (char)PptConstants.RecordType.RT_CString.getCode());
		
		this.chars = null;
		this.length = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		// Integer halving of the byte length: a 10-byte or an 11-byte record both give 5 chars.
		this.length = this.shapeProps.length / 2;

		if(this.length < 0)
		{
			this.length = 0;
			this.chars = new char[0];
			return false;
		}

		this.chars = new char[this.length];
		return ArchiveCodec.readCharsLoop(buffer, this.chars, this.length, true);
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		return ArchiveCodec.validateChars(output, this.chars, 0, this.length);
	}

	@Override
	public void release()
	{
		this.chars = null;
	}
}
