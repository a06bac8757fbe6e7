/*
 * Holds one int, soundId, read with ArchiveCodec.countGroups and written with
 * ArchiveCodec.sliceValue; it is the first child SoundCollectionContainer reads and writes, and
 * its read always reports success.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SoundCollectionAtom extends GroupShape
{
	public int soundId = 0;

	public SoundCollectionAtom()
	{
		super((byte) 0, (char) 0, (char)PptConstants.RecordType.RT_SoundCollectionAtom.getCode());
		
		this.soundId = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader buffer, IdCounter context)
	{
		this.soundId = ArchiveCodec.countGroups(buffer);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter context)
	{
		return ArchiveCodec.sliceValue(output, this.soundId);
	}

	@Override
	public void release()
	{

	}
}
