/*
 * Holds one int id, read with readInt and written with groupSubstring. ExternalHyperlink9Container
 * reads it first, before its optional string.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalHyperlinkRefAtom extends GroupShape
{

	// Fields
	public int	hyperlinkId;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalHyperlinkRefAtom()
	{
		// The record type code is the same one ExternalHyperlinkAtom passes.
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalHyperlinkAtom.getCode());
		hyperlinkId = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		hyperlinkId = ArchiveCodec.readInt(reader);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return ArchiveCodec.groupSubstring(writer, hyperlinkId);
	}

	@Override
	public void release()
	{
	}
}
