/*
 * Holds an object id and a data size, two 32-bit values read and written in that order with
 * nothing skipped.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalWavAudioEmbeddedAtom extends GroupShape {

	public int objectId;
	public int dataSize;

	////////////////////////////////////////////////////////////////////////////

	public ExternalWavAudioEmbeddedAtom() {
		// The first constructor argument is 0x00, as for the other atoms here, while the
		// containers pass 0x0F.
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalWavAudioEmbeddedAtom.getCode());
		this.objectId = 0;
		this.dataSize = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		this.objectId = ArchiveCodec.readInt32(inData);
		// dataSize is kept as read; nothing here checks it against any data, and writeAtom writes
		// the stored value back.
		this.dataSize = ArchiveCodec.readInt32(inData);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.groupSubstring(outData, this.objectId) && sr;
		sr = sr && ArchiveCodec.groupSubstring(outData, this.dataSize);
		return sr;
	}

	@Override
	public void dispose(){}

}
