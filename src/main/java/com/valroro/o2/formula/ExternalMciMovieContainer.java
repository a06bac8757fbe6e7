/*
 * Wraps one ExternalVideoContainer inside a container record: the constructor creates the inner
 * video record, readAtom and writeAtom pass the stream straight to it, and dispose releases it.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalMciMovieContainer extends GroupShape {

	/**
	 * This container owns the video record; dispose releases it and sets it to null, so a second
	 * dispose does nothing.
	 */
	public ExternalVideoContainer video = null;

	////////////////////////////////////////////////////////////////////////////

	public ExternalMciMovieContainer() {
		super((byte)0x0F, (char)0x00, (char)RecordType.RT_ExternalMciMovie.getCode());
		this.video = new ExternalVideoContainer();
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		boolean sr = true;
		// The whole body is the nested video record, and its result becomes this method's result.
		sr = this.video.readAtomChecked(inData, idc) && sr;
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = this.video.writeAtomOptional(outData, idc) && sr;
		return sr;
	}

	@Override
	public void dispose(){
		if(video != null){
			video.release();
			video = null;
		}
	}

}
