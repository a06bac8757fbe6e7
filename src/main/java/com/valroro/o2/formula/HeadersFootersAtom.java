/*
 * Reads and writes an atom of two 16-bit values: a flags word kept as it is, and a second word
 * whose low six bits map to six booleans. Reading and writing use the same bit order. A round trip
 * therefore keeps those six bits, and any higher bits of the second word are not kept.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class HeadersFootersAtom extends GroupShape
{
	public short flags = 0;
	public boolean dateTimeFlag = false;
	public boolean userDateFlag = false;
	public boolean slideNumberFlag = false;
	public boolean headerFlag = false;
	public boolean footerFlag = false;
	public boolean notesFlag = false;

	public void dispose()
	{
	}

	public boolean readAtom(ByteArrayReader stream, IdCounter bytesRead)
	{


		short builtIn;

		flags = ArchiveCodec.shortOf(stream);

		builtIn = ArchiveCodec.shortOf(stream);

		// For example, the value 0x0B sets dateTimeFlag, userDateFlag and headerFlag.
		dateTimeFlag = (builtIn & 1) != 0;
		userDateFlag = (builtIn & 2) != 0;
		slideNumberFlag = (builtIn & 4) != 0;
		headerFlag = (builtIn & 8) != 0;
		footerFlag = (builtIn & 0x10) != 0;
		notesFlag = (builtIn & 0x20) != 0;

		return true;
	}

	public boolean writeAtom(BufferWriter stream, IdCounter bytesWritten)
	{


		short flags2;
		boolean success;

		success = ArchiveCodec.writeShort(stream, (flags));

		// Rebuilds the word from the booleans; with all six set it is 0x3F.
		flags2 = (short)((dateTimeFlag ? 1 : 0) | (userDateFlag ? 2 : 0) | (slideNumberFlag ? 4 : 0) | (headerFlag ? 8 : 0) | (footerFlag ? 0x10 : 0) | (notesFlag ? 0x20 : 0));

		// The second word is not written if the first write failed.
		success = success && ArchiveCodec.writeShort(stream, (flags2));

		return success;
	}

	public HeadersFootersAtom()
	{
		super((byte) 0, '\0', (char) PptConstants.RecordType.RT_HeadersFootersAtom.getCode());
		flags = 0;
		dateTimeFlag = false;
		userDateFlag = false;
		slideNumberFlag = false;
		headerFlag = false;
		footerFlag = false;
		notesFlag = false;
	}
}
