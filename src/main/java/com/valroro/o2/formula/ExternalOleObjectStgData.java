/*
 * Holds an object id followed by a raw byte body that fills the rest of the record. readAtom sizes
 * the array from the record length, and writeAtom writes the id and then the bytes.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleObjectStgData extends GroupShape {

	public int objectId;
	public byte[] data;
	public int dataLength;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleObjectStgData() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalOleObjectStg.getCode());
		this.objectId = 0;
		this.data = null;
		this.dataLength = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		this.objectId = ArchiveCodec.readInt32(inData);
		// The body is the record length minus the four-byte id, so a length of 100 gives 96 bytes.
		// A length under 4 makes this negative; dataLength is then reset to 0, data stays null,
		// and the read fails after objectId has already been read.
		this.dataLength = this.shapeProps.length - 4;
		if(this.dataLength < 0){
			this.dataLength = 0;
			return false;
		}
		data = new byte[this.dataLength];
		return ArchiveCodec.readBytesRange(inData, data, 0, this.dataLength, true);
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.groupSubstring(outData, this.objectId) && sr;
		sr = sr && ArchiveCodec.writeByteRange(outData, data, 0, dataLength);
		return sr;
	}

	@Override
	public void dispose(){
		data = null;
	}

}
