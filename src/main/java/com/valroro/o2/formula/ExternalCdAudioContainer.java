/*
 * A container that reads and writes two fixed children in order: an ExternalMediaAtom, then a
 * CdAudioAtomContainer holding two track atoms. Each step runs only if the previous one succeeded,
 * and release disposes both children.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalCdAudioContainer extends GroupShape
{

	// Fields
	public ExternalMediaAtom		cdAudioAtomData;
	public CdAudioAtomContainer		cdAudioAtom;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalCdAudioContainer()
	{
		super(((byte)0x0000000F), (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalCdAudio.getCode());
		cdAudioAtomData = null;
		cdAudioAtom = null;
		cdAudioAtomData = new ExternalMediaAtom();
		cdAudioAtom = new CdAudioAtomContainer();
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		boolean ok = true;
		ok = ok ? cdAudioAtomData.readAtomChecked(reader, idCounter) : false;
		ok = ok ? cdAudioAtom.readAtomChecked(reader, idCounter) : false;
		return ok;
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		boolean ok = true;
		// Writing follows the read order, so a round trip keeps the media atom ahead of the track
		// pair.
		ok = ok ? cdAudioAtomData.writeAtomOptional(writer, idCounter) : false;
		ok = ok ? cdAudioAtom.writeAtomOptional(writer, idCounter) : false;
		return ok;
	}

	@Override
	public void release()
	{
		if (cdAudioAtomData != null)
		{
			cdAudioAtomData.dispose();
			cdAudioAtomData = null;
		}

		if (cdAudioAtom != null)
		{
			cdAudioAtom.dispose();
			cdAudioAtom = null;
		}
	}
}
