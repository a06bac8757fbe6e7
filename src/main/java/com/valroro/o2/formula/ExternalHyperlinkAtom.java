/*
 * Holds one int action value, read with readIntValue and written with sliceValue. It shares
 * RT_ExternalHyperlinkAtom with ExternalHyperlinkRefAtom, which uses different codec calls.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalHyperlinkAtom extends GroupShape
{

	// Fields
	public int	actionType;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalHyperlinkAtom()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalHyperlinkAtom.getCode());
		actionType = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		// The return is true whatever readIntValue yields.
		actionType = ArchiveCodec.readIntValue(reader);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return ArchiveCodec.sliceValue(writer, actionType);
	}

	@Override
	public void release()
	{
	}
}
