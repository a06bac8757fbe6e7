/*
 * Holds an object id and an update mode. readAtom reads a 32-bit id and a 32-bit value mapped
 * through UsagePolicy.fromValue, then skips four bytes. writeAtom writes the id, then
 * updateMode.getValue(), then a zero where the skipped bytes were.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.DisplayOptions.UsagePolicy;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleLinkAtom extends GroupShape {

	public int objectId;
	public UsagePolicy updateMode;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleLinkAtom() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalOleLinkAtom.getCode());
		this.objectId = 0;
		this.updateMode = UsagePolicy.OU_Always;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		this.objectId = ArchiveCodec.readInt32(inData);
		this.updateMode = UsagePolicy.fromValue(ArchiveCodec.readInt32Value(inData));
		// The last four bytes are not kept; writeAtom writes zero there whatever they held.
		inData.skip(4);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.groupSubstring(outData, this.objectId) && sr;
		sr = sr && ArchiveCodec.sliceValue(outData, this.updateMode.getValue());
		sr = sr && ArchiveCodec.groupSubstring(outData, 0);
		return sr;
	}

	@Override
	public void dispose(){}

}
