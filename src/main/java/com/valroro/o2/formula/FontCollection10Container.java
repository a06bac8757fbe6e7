package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The PPT10 font collection (the font entities and their embedded font data). Nothing reads its
 * entries, so the body is kept as the bytes read and written back unchanged.
 */
class FontCollection10Container extends StringRecord2 {
	public BlobAtom body;

	public FontCollection10Container() {
		setHeaderFields((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_FontCollection10.getCode());
		this.body = new BlobAtom();
	}

	@Override
	public int getSize() {
		return super.getSize() + this.body.length;
	}

	/** The body is as long as the header it was handed says. */
	@Override
	public boolean readRecord(ByteArrayReader reader, IdCounter context) {
		return this.body.read(reader, this.header.length);
	}

	@Override
	public boolean writeRecord(BufferWriter writer, ShapeContext context) {
		return this.body.write(writer);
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

	@Override
	public void dispose() {
		if (this.body != null) {
			this.body.dispose();
			this.body = null;
		}
		super.dispose();
	}
}
