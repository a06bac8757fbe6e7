/*
 * Reads and writes a container of exactly two atoms in fixed order, an ExternalMediaAtom followed
 * by an ExternalWavAudioEmbeddedAtom. Unlike ExternalVideoContainer, it has no optional trailer
 * and no length check.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalWavAudioEmbeddedContainer extends GroupShape {

	public ExternalMediaAtom mediaAtom;
	public ExternalWavAudioEmbeddedAtom audioAtom;

	////////////////////////////////////////////////////////////////////////////

	public ExternalWavAudioEmbeddedContainer() {
		super((byte)0x0F, (char)0x00, (char)RecordType.RT_ExternalWavAudioEmbedded.getCode());
		this.mediaAtom = new ExternalMediaAtom();
		this.audioAtom = new ExternalWavAudioEmbeddedAtom();
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		boolean sr = true;
		sr = this.mediaAtom.readAtomChecked(inData, idc) && sr;
		// The first read always runs; the second is skipped once the first fails, because sr is on
		// the left of the &&, and the result reports either failure.
		sr = sr && this.audioAtom.readAtomChecked(inData, idc);
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = this.mediaAtom.writeAtomOptional(outData, idc) && sr;
		sr = sr && this.audioAtom.writeAtomOptional(outData, idc);
		return sr;
	}

	@Override
	public void dispose(){
		if(mediaAtom != null){
			mediaAtom.release();
			mediaAtom = null;
		}
		if(audioAtom != null){
			audioAtom.release();
			audioAtom = null;
		}
	}

}
