/*
 * Holds an object id and three option flags. readAtom unpacks the flags from a 16-bit field and
 * then skips two more bytes; writeAtom packs the flags back and writes zero where the skipped
 * bytes were.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalMediaAtom extends GroupShape {

	public int objectId;
	public boolean readOnly;
	public boolean hidden;
	public boolean locked;

	////////////////////////////////////////////////////////////////////////////

	public ExternalMediaAtom() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalMediaAtom.getCode());
		this.objectId = 0;
		this.readOnly = false;
		this.hidden = false;
		this.locked = false;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		this.objectId = ArchiveCodec.readInt32(inData);
		char opt = (char) ArchiveCodec.readUInt16(inData);
		// Bit 1 sets readOnly, bit 2 sets hidden and bit 4 sets locked, so an opt of 5 makes
		// readOnly and locked true and hidden false. Any other bits are dropped here and written
		// back as zero.
		this.readOnly = (opt & 1) != 0;
		this.hidden = (opt & 2) != 0;
		this.locked = (opt & 4) != 0;
		inData.skip(2);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.groupSubstring(outData, this.objectId) && sr;
		char opt = (char) (
			(this.readOnly ? 1 : 0) |
			(this.hidden ? 2 : 0) |
			(this.locked ? 4 : 0)
		);
		sr = sr && ArchiveCodec.writeChar16(outData, opt);
		sr = sr && ArchiveCodec.writeChar16(outData, (char)0);
		return sr;
	}

	@Override
	public void dispose(){}

}
