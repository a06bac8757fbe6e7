/*
 * Reads and writes a slide atom record: a layout code, eight placeholder type bytes, a master id,
 * a notes id, a nested flags record and a tail that reading skips and writing fills with zero.
 * writeAtom writes the fields in the order readAtom reads them and chains each write with && so
 * writing stops at the first failure.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class SlideAtom extends GroupShape {
	public PptConstants.SlideLayout layout = PptConstants.SlideLayout.SL_TitleSlide;
	public PptConstants.PlaceholderType[] placeholders = null;
	public int masterId = 0;
	public int notesId = 0;
	public SlideFlagsAtom header = null;

	public SlideAtom() {
		super((byte)2, '\0', (char)(PptConstants.RecordType.RT_SlideAtom.getCode()));
		layout = PptConstants.SlideLayout.SL_TitleSlide;
		// All eight slots start null; writeAtom reads each slot's code, so every slot needs a
		// value, as readAtom gives, before writing.
		placeholders = new PptConstants.PlaceholderType[8];
		masterId = 0;
		notesId = 0;
		header = new SlideFlagsAtom();
	}

	@Override
	public boolean readAtom(ByteArrayReader input, IdCounter ctx) {
		PptConstants.PlaceholderType ph = null;
		boolean out = false;
		// ctx must be a ShapeContext, or the cast throws ClassCastException.
		ShapeContext ctx2 = (ShapeContext) ctx;
		layout = PptConstants.SlideLayout.fromCode(ArchiveCodec.readCode(input));
		for (int i = 0; i < 8; i++) {
			ph = PptConstants.PlaceholderType.fromCode(ArchiveCodec.readUnsignedByte(input) & 255);
			placeholders[i] = ph;
		}
		masterId = ArchiveCodec.readIndex(input);
		notesId = ArchiveCodec.readIndex(input);
		// Only the flags record's result decides the return value; the other reads report nothing.
		out = header.readFrom(input, ctx2) ? true : out;
		input.skip(2);
		return out;
	}

	@Override
	public boolean writeAtom(BufferWriter output, IdCounter ctx) {
		boolean out = false;
		ShapeContext ctx2 = (ShapeContext) ctx;
		int i = 0;
		byte ph = (byte) 0;
		out = ArchiveCodec.checkChar(output, this.layout.getCode());
		for (i = 0; i < 8; i++) {
			// Each code is cut to its low byte, the inverse of the unsigned read.
			ph = (byte) (this.placeholders[i].getCode());
			out = out && ArchiveCodec.checkByte(output, (ph));
		}
		out = out && ArchiveCodec.checkInt(output, this.masterId);
		out = out && ArchiveCodec.checkInt(output, this.notesId);
		out = out && header.writeRecord(output, ctx2);
		out = out && ArchiveCodec.checkChar(output, (char) 0);
		return out;
	}

	@Override
	public void dispose() {
		placeholders = null;
		if (header != null) {
			header.release();
			header = null;
		}
	}
}
