/*
 * Holds a color-follow setting and a red, green and blue color. readAtom reads a 32-bit code
 * mapped through ColorFollowType, then three single bytes, then skips one byte. writeAtom writes
 * the same fields in the same order and puts a zero byte last.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.PptConstants.ColorFollowType;
import com.valroro.o2.formula.PptConstants.RecordType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

////////////////////////////////////////////////////////////////////////////////

class ExternalOleEmbedAtom extends GroupShape {

	public ColorFollowType colorFollow;
	public byte red;
	public byte green;
	public byte blue;

	////////////////////////////////////////////////////////////////////////////

	public ExternalOleEmbedAtom() {
		super((byte)0x00, (char)0x00, (char)RecordType.RT_ExternalOleEmbedAtom.getCode());
		this.colorFollow = ColorFollowType.ExColor_FollowNone;
		this.red = 0;
		this.green = 0;
		this.blue = 0;
	}

	////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean readAtom(ByteArrayReader inData, IdCounter idc)
	{
		// ColorFollowType.fromCode turns the stored code into the enum, and writeAtom writes
		// colorFollow.getCode() in this position.
		this.colorFollow = ColorFollowType.fromCode(ArchiveCodec.readInt32Value(inData));
		this.red = ArchiveCodec.readUInt8(inData);
		this.green = ArchiveCodec.readUInt8(inData);
		this.blue = ArchiveCodec.readUInt8(inData);
		// The fourth byte is skipped on read and written as zero, so its original content is not
		// kept.
		inData.skip(1);
		return true;
	}

	@Override
	public boolean writeAtom(BufferWriter outData, IdCounter idc)
	{
		boolean sr = true;
		sr = ArchiveCodec.sliceValue(outData, this.colorFollow.getCode()) && sr;
		sr = sr && ArchiveCodec.writeUInt8(outData, this.red);
		sr = sr && ArchiveCodec.writeUInt8(outData, this.green);
		sr = sr && ArchiveCodec.writeUInt8(outData, this.blue);
		sr = sr && ArchiveCodec.writeUInt8(outData, (byte)0);
		return sr;
	}

	@Override
	public void dispose(){}

}
