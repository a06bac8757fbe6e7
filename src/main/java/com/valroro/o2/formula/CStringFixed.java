/*
 * Reads and writes exactly four chars for an RT_CString record built with instance value 1,
 * whatever the record's own length; SoundContainer creates one only when the next header has
 * instance 1.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CStringFixed extends GroupShape
{
	public char[] chars = null;

	public CStringFixed()
	{
		super((byte) 0, (char)1, (char)PptConstants.RecordType.RT_CString.getCode());
		
		this.chars = null;
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		this.chars = new char[4];
		return ArchiveCodec.readCharsLoop(buffer, this.chars, 4, true);
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		boolean result = ArchiveCodec.validateChars(output, this.chars, 0, 4);
		
		return result;
	}

	@Override
	public void release()
	{
		this.chars = null;
	}
}
