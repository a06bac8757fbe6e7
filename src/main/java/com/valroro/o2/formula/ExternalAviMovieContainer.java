/*
 * A container record holding one ExternalVideoContainer child, created in the constructor. The
 * child is read with readAtomChecked, written with writeAtomOptional and disposed on release.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ExternalAviMovieContainer extends GroupShape
{

	// Fields
	public ExternalVideoContainer	movieData;

	/**
	 * 
	 * Constructor Method
	 *
	 */
	public ExternalAviMovieContainer()
	{
		// The container records here pass 0x0F as the first argument, while the plain atoms pass
		// 0.
		super(((byte)0x0000000F), (char)0x00000000, (char)PptConstants.RecordType.RT_ExternalAviMovie.getCode());
		movieData = null;
		movieData = new ExternalVideoContainer();
	}

	@Override
	public boolean readAtom(ByteArrayReader reader, IdCounter idCounter)
	{
		return movieData.readAtomChecked(reader, idCounter);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter idCounter)
	{
		return movieData.writeAtomOptional(writer, idCounter);
	}

	@Override
	public void release()
	{
		if (movieData != null)
		{
			movieData.dispose();
			movieData = null;
		}
	}
}
