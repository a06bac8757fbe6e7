/*
 * A DiffDocumentHolder whose record carries four extra trailing bytes. Reading skips them after a
 * successful base read, and writing adds a zero after a successful base write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class NamedShowSlideEntry extends DiffDocumentHolder
{
	public NamedShowSlideEntry()
	{
	}

	@Override
	public boolean readAtomChecked(ByteArrayReader reader, IdCounter tag)
	{
		boolean result = super.readAtomChecked(reader, tag);

		// Skip the trailing 4 bytes.
		if (result)
		{
			reader.advance(4);
		}

		return result;
	}

	@Override
	public boolean writeAtomOptional(BufferWriter writer, IdCounter tag)
	{
		boolean result = super.writeAtomOptional(writer, tag);

		// Write a zero for the trailing 4 bytes.
		if (result)
		{
			result = result &&
				ArchiveCodec.groupSubstring(writer, 0);
		}

		return result;
	}

	@Override
	public void release()
	{
	}
}
