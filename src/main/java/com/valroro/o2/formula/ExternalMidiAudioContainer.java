/*
 * Reads and writes a container made of a required ExternalMediaAtom followed by an optional
 * CStringAtom3 trailer. readAtom reads the trailer only if the media atom leaves part of the
 * record length unread, and writeAtom writes the trailer only when it is non-null.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalMidiAudioContainer extends GroupShape {

	public ExternalMediaAtom mediaAtom = null;
	public CStringAtom3 trailer = null;

	////////////////////////////////////////////////////////////////////////////

	public ExternalMidiAudioContainer() {
		super((byte)0x0F, (char)0x00, (char)RecordType.RT_ExternalMidiAudio.getCode());
		this.mediaAtom = new ExternalMediaAtom();
		this.trailer = null;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		// Because sr sits on the right of the first &&, the media atom is always read; the trailer
		// read further down is skipped once sr is false.
		boolean sr = true;
		int startPos = inData.getPosition();
		sr = this.mediaAtom.readAtomChecked(inData, idc) && sr;
		// The bytes used so far are compared with the record length. With a length of 40 and a
		// media atom that took 16 bytes, the remaining 24 bytes are read as the trailer. When
		// nothing remains, trailer stays null and writeAtom leaves it out, so a missing trailer
		// stays missing after a round trip.
		if(inData.getPosition() - startPos < this.shapeProps.length){
			this.trailer = new CStringAtom3();
			sr = sr && this.trailer.readAtomChecked(inData, idc);
		}
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = this.mediaAtom.writeAtomOptional(outData, idc) && sr;
		if(this.trailer != null) sr = sr && this.trailer.writeAtomOptional(outData, idc);
		return sr;
	}

	@Override
	public void dispose(){
		if(mediaAtom != null){
			mediaAtom.release();
			mediaAtom = null;
		}
		if(trailer != null){
			trailer.release();
			trailer = null;
		}
	}

}
