/*
 * Extends the parent's atom handling. After a successful parent read, four more bytes are skipped.
 * After a successful parent write, ArchiveCodec.groupSubstring is called with 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class BoolFilter extends DiffDocumentHolder
{
	public void dispose()
	{
	}

	public boolean readAtomChecked(ByteArrayReader stream, IdCounter bytesRead)
	{
		boolean success = super.readAtomChecked(stream, bytesRead);
		if (success)
		{
			stream.skip(4);
		}
		return success;
	}

	public boolean writeAtomOptional(BufferWriter stream, IdCounter bytesWritten)
	{
		boolean success = super.writeAtomOptional(stream, bytesWritten);
		if (success)
		{
			success = ArchiveCodec.groupSubstring(stream, 0);
		}
		return success;
	}

	public BoolFilter()
	{
	}
}
