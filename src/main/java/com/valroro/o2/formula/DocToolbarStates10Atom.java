package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

/**
 * The PPT10 toolbar state of the document: one byte saying whether the reviewing toolbar is shown.
 * DocumentContainer hands it the header it read (setHeader) and saves it with its own header.
 */
class DocToolbarStates10Atom extends StringRecord2 {
	public boolean showReviewing;

	public DocToolbarStates10Atom() {
		setHeaderFields((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_DocToolbarStates10Atom.getCode());
		this.showReviewing = false;
	}

	@Override
	public int getSize() {
		return super.getSize() + 1;
	}

	@Override
	public boolean readRecord(ByteArrayReader reader, IdCounter context) {
		this.showReviewing = ArchiveCodec.readByte(reader) != 0;
		return true;
	}

	@Override
	public boolean writeRecord(BufferWriter writer, ShapeContext context) {
		return ArchiveCodec.writeByte(writer, (byte) (this.showReviewing ? 1 : 0));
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
