package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The PPT9 kinsoku (line-break) settings of the document. Nothing reads its children, so the body is kept as the bytes read and written back
 * unchanged. The owner reads the header and hands it over with init; writeRecord writes the
 * header with the body's size, then the body.
 */
class KinsokuAtom extends StringRecord2 {
	public BlobAtom body;

	public KinsokuAtom() {
		setHeaderFields((byte) 15, (char) 0, (char) PptConstants.RecordType.RT_Kinsoku.getCode());
		this.body = new BlobAtom();
	}

	public void init(ShapeGeometry header) {
		setContext(header);
	}

	@Override
	public int getSize() {
		return super.getSize() + this.body.length;
	}

	/** The body is as long as the header handed to init says. */
	@Override
	public boolean readRecord(ByteArrayReader reader, IdCounter context) {
		return this.body.read(reader, this.header.length);
	}

	@Override
	public boolean writeRecord(BufferWriter writer, ShapeContext context) {
		return writeAtomOptional(writer, context);
	}

	@Override
	public boolean writeAtom(BufferWriter writer, IdCounter context) {
		return this.body.write(writer);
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
