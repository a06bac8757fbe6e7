package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The PPT10 photo album settings: black-and-white pictures, captions, the picture layout and the
 * frame shape, one byte each, laid out as black-and-white, caption, layout, unused byte, frame
 * shape, then three unused bytes (8 in all). The unused bytes are written as zero.
 */
class PhotoAlbumInfo10Atom extends StringRecord2 {
	public boolean useBlackWhite;
	public boolean hasCaption;
	public byte layout;
	public byte frameShape;

	public PhotoAlbumInfo10Atom() {
		setHeaderFields((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_PhotoAlbumInfo10Atom.getCode());
		this.useBlackWhite = false;
		this.hasCaption = false;
		this.layout = 0;
		this.frameShape = 0;
	}

	@Override
	public int getSize() {
		return super.getSize() + 8;
	}

	@Override
	public boolean readRecord(ByteArrayReader reader, IdCounter context) {
		this.useBlackWhite = ArchiveCodec.readByte(reader) != 0;
		this.hasCaption = ArchiveCodec.readByte(reader) != 0;
		this.layout = ArchiveCodec.readByte(reader);
		ArchiveCodec.readByte(reader);
		this.frameShape = ArchiveCodec.readByte(reader);
		for (int i = 0; i < 3; i++)
			ArchiveCodec.readByte(reader);
		return true;
	}

	@Override
	public boolean writeRecord(BufferWriter writer, ShapeContext context) {
		boolean ok = ArchiveCodec.writeByte(writer, (byte) (this.useBlackWhite ? 1 : 0))
				&& ArchiveCodec.writeByte(writer, (byte) (this.hasCaption ? 1 : 0))
				&& ArchiveCodec.writeByte(writer, this.layout)
				&& ArchiveCodec.writeByte(writer, (byte) 0)
				&& ArchiveCodec.writeByte(writer, this.frameShape);
		for (int i = 0; i < 3; i++)
			ok = ok && ArchiveCodec.writeByte(writer, (byte) 0);
		return ok;
	}

	/** The header, with the body's size, then the body. */
	@Override
	public boolean save(BufferWriter writer, ShapeContext context) {
		return writeAtomOptional(writer, context);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context) {
		return writeRecord(writer, (ShapeContext) context);
	}
}
