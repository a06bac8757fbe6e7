/*
 * Holds one char, read with ArchiveCodec.charOf and written back with
 * ArchiveCodec.lastIndexOfChar; read always reports success and release has nothing to free.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class CharValueAtom extends Cell
{
	public char value = (char) 0;

	public CharValueAtom()
	{
		this.value = (char) 0;
	}

	@Override
	public boolean read(ByteArrayReader buffer)
	{
		this.value = ArchiveCodec.charOf(buffer);

		return true;
	}

	@Override
	public boolean validate(BufferWriter output)
	{
		boolean result = ArchiveCodec.lastIndexOfChar(output, this.value);
		
		return result;
	}

	@Override
	public void release()
	{


	}

}
