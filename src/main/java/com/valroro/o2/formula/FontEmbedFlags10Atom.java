package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The PPT10 font embedding flags: one 32-bit word of flags, kept as read so it is written back
 * unchanged.
 */
class FontEmbedFlags10Atom extends StringRecord2 {
	public int flags;

	public FontEmbedFlags10Atom() {
		setHeaderFields((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_FontEmbedFlags10Atom.getCode());
		this.flags = 0;
	}

	@Override
	public int getSize() {
		return super.getSize() + 4;
	}

	@Override
	public boolean readRecord(ByteArrayReader reader, IdCounter context) {
		this.flags = ArchiveCodec.readValue(reader);
		return true;
	}

	@Override
	public boolean writeRecord(BufferWriter writer, ShapeContext context) {
		return ArchiveCodec.writeValue(writer, this.flags);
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
