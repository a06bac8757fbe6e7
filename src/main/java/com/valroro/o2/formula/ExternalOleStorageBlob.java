/*
 * Keeps a record's whole body as raw bytes with no parsed fields. It uses the same record type as
 * ExternalOleObjectStgData, and ExternalOleStorageFactory picks between the two by header
 * instance.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleStorageBlob extends GroupShape {

	public byte[] data;
	public int dataLength;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleStorageBlob() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalOleObjectStg.getCode());
		this.data = null;
		this.dataLength = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		boolean sr = true;
		this.dataLength = this.shapeProps.length;
		// A zero or negative length reads nothing and leaves data null; writeAtom tests dataLength
		// the same way and then writes nothing.
		if(this.dataLength > 0){
			data = new byte[this.dataLength];
			sr = ArchiveCodec.readBytesRange(inData, data, 0, this.dataLength, true) && sr;
		}
		return sr;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		if(this.dataLength > 0)
			sr = ArchiveCodec.writeByteRange(outData, data, 0, dataLength) && sr;
		return sr;
	}

	@Override
	public void dispose(){
		data = null;
	}

}
