/*
 * Holds a single 32-bit object id, read and written with no other fields. getRecordVersion reports
 * four more than the base class reports; the other atoms here do not override it and keep the base
 * value.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalObjectRefAtom extends GroupShape {

	public int objectId;

	////////////////////////////////////////////////////////////////////////////

	public ExternalObjectRefAtom() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalObjectRefAtom.getCode());
		this.objectId = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public int getRecordVersion(){ return super.getRecordVersion() + 4; }

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		// The atom body is this one value, and the read always returns true.
		this.objectId = ArchiveCodec.readInt32(inData);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.groupSubstring(outData, this.objectId) && sr;
		return sr;
	}

	@Override
	public void dispose(){}

}
