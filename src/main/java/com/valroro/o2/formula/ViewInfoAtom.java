/*
 * Reads and writes a view-information atom made of a header, a body, a flag byte and padding. On
 * read, 24 bytes after the header and the bytes around the flags are skipped. On write, six
 * zero-valued groupSubstring calls fill that region and zero bytes surround the flags. Only the
 * header, body and flags carry data between a read and a later write.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ViewInfoAtom extends GroupShape {
	public CriteriaPair header = null;
	public ViewInfoBody body = null;
	public byte flags = 0;

	public ViewInfoAtom() {
		super((byte) 0, (char) 0, (char) PptConstants.RecordType.RT_ViewInfoAtom.getCode());
		this.header = new CriteriaPair();
		this.body = new ViewInfoBody();
		this.flags = 0;
	}

	@Override
	public boolean readAtom(ByteArrayReader stream, IdCounter cookie) {
		ShapeContext env = (ShapeContext) cookie;
		// The skips and the flag read run even when the header does not match, so the stream moves
		// past the atom; only the body read depends on the match.
		boolean result = header.matches(stream, env);
		stream.skip(24);
		if (result) {
			result = body.readFrom(stream, env);
		}
		stream.skip(1);
		flags = ArchiveCodec.readByte(stream);
		stream.skip(2);

		return result;
	}

	@Override
	public boolean writeAtom(BufferWriter stream, IdCounter cookie) {
		ShapeContext env = (ShapeContext) cookie;
		boolean result = header.matches(stream, env);
		// Each write runs only while every earlier one has succeeded, so the first failure ends
		// the atom and is returned.
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = ArchiveCodec.groupSubstring(stream, 0);
		}
		if (result) {
			result = body.writeTo(stream, env);
		}
		if (result) {
			result = ArchiveCodec.writeByte(stream, (byte) 0);
		}
		if (result) {
			result = ArchiveCodec.writeByte(stream, flags);
		}
		if (result) {
			result = ArchiveCodec.writeChar(stream, (char) 0);
		}

		return result;
	}

	@Override
	public void release() {
		// Drops the header and body references taken in the constructor.
		if (header != null) {
			header.unref();
			header = null;
		}
		if (body != null) {
			body.unref();
			body = null;
		}
	}
}
