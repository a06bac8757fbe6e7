/*
 * Holds one int control id, read with readInt and written with groupSubstring. It is the first
 * child ExternalOleControlContainer reads.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalOleControlAtom extends GroupShape
{

	// Fields
	public int	controlId;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalOleControlAtom()
	{
		super((byte)0, (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalOleControlAtom.getCode());
		controlId = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		controlId = ArchiveCodec.readInt(reader);
		// Always returns true, so the container's ok chain continues after this step.
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return ArchiveCodec.groupSubstring(writer, controlId);
	}

	@Override
	public void release()
	{
	}
}
