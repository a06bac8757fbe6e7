/*
 * Wraps the parent's record handling: after a successful parent read it skips 4 bytes of the
 * stream, and after a successful parent write it also calls ArchiveCodec.groupSubstring with 0.
 * False is returned if the parent step or that call fails.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SelectionFilter2 extends DiffDocumentHolder
{
	public SelectionFilter2()
	{
	}

	//READ ATOM CHECKED
	@Override
	public boolean readAtomChecked(ByteArrayReader stream, IdCounter recordId)
	{
		boolean success = super.readAtomChecked(stream,recordId);
		if (success)
		{
			// The skip happens only on success, so a failed read leaves the stream wherever the
			// parent stopped.
			stream.skip(4);
		}
		return success;
	}

	//WRITE ATOM OPTIONAL
	@Override
	public boolean writeAtomOptional(BufferWriter stream, IdCounter recordSize)
	{
		boolean success = false;
		boolean wasFixed = super.writeAtomOptional(stream,recordSize);
		if (wasFixed)
		{
			success = wasFixed;
			if (success)
			{
				if (!ArchiveCodec.groupSubstring(stream,0))
				{
					success = false;
				}
			}
		}
		return success;
	}

	@Override
	public void release()
	{
	}
}
