/*
 * Holds the fields of an object atom: role, object type, object id, subtype and option flags, each
 * read as a 32-bit value, followed by four bytes that are skipped on read and written as zero.
 * Enum fields are mapped in through fromValue or fromCode and written out through getValue or
 * getCode. The embed and link containers read this atom right after their leading atom.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.DisplayOptions.ObjectRole;
import com.valroro.o2.formula.PptConstants.OleObjectType;
import com.valroro.o2.formula.PptConstants.OleSubType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleObjectAtom extends GroupShape {

	public ObjectRole objectRole;
	public OleObjectType objectType;
	public int objectId;
	public OleSubType subType;
	public int optionFlags;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleObjectAtom() {
		// Unlike the other atoms here, the first constructor argument is 0x01 rather than 0x00.
		super((byte)0x01, (char)0x000, (char)RecordType.RT_ExternalOleObjectAtom.getCode());
		this.objectRole = ObjectRole.OR_Content;
		this.objectType = OleObjectType.ExOle_Embedded;
		this.objectId = 0;
		this.subType = OleSubType.ExOleSub_Default;
		this.optionFlags = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc){
		this.objectRole = ObjectRole.fromValue(ArchiveCodec.readInt32Value(inData));
		this.objectType = OleObjectType.fromCode(ArchiveCodec.readInt32Value(inData));
		this.objectId = ArchiveCodec.readInt32(inData);
		this.subType = OleSubType.fromCode(ArchiveCodec.readInt32Value(inData));
		// optionFlags is kept as a raw int; none of its bits are interpreted here.
		this.optionFlags = ArchiveCodec.readInt32(inData);
		inData.skip(4);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc){
		boolean sr = true;
		sr = ArchiveCodec.sliceValue(outData, this.objectRole.getValue()) && sr;
		sr = sr && ArchiveCodec.sliceValue(outData, this.objectType.getCode());
		sr = sr && ArchiveCodec.groupSubstring(outData, this.objectId);
		sr = sr && ArchiveCodec.sliceValue(outData, this.subType.getCode());
		sr = sr && ArchiveCodec.groupSubstring(outData, this.optionFlags);
		// Zero is written where readAtom skipped four bytes, so their original content is not
		// kept.
		sr = sr && ArchiveCodec.groupSubstring(outData, 0);
		return sr;
	}

	@Override
	public void dispose(){}

}
