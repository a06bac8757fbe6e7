/*
 * Holds the single count field of the object list atom, read as one 32-bit value and written back
 * unchanged; ExternalObjectList reads it before its entries.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalObjectListAtom extends GroupShape {

	public int objectCount;

	////////////////////////////////////////////////////////////////////////////

	public ExternalObjectListAtom() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalObjectListAtom.getCode());
		this.objectCount = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		// The count is only stored here; nothing checks it against the number of entries that
		// follow.
		this.objectCount = ArchiveCodec.readInt32Value(inData);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.sliceValue(outData, this.objectCount) && sr;
		return sr;
	}

	@Override
	public void dispose(){}

}

////////////////////////////////////////////////////////////////////////////////
