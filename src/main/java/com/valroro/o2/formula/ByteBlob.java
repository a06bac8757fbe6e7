/*
 * Stores the raw payload of an Escher record: readContent copies header.length bytes from the
 * reader into data, and writeContent sets header.length from length, runs the base write, then
 * writes those bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import java.util.Arrays;

class ByteBlob extends EscherRecord {

	private static final int READ_CHUNK = 65536;

	public byte[] data;
	public int length;

	public ByteBlob() {
		data = null;
		length = 0;
	}

	public @Override int getContentSize() {
		return length;
	}

	public @Override boolean readContent(ByteArrayReader reader) {
		// A negative declared length leaves an empty payload and fails the read. A zero length
		// yields an empty array and succeeds.
		length = header.length;
		if (length < 0) {
			length = 0;
			data = new byte[0];
			return false;
		}
		// The buffer grows with the bytes actually read, so a declared size
		// larger than the stream does not reserve memory up front.
		data = new byte[Math.min(length, READ_CHUNK)];
		int offset = 0;
		while (offset < length) {
			int count = Math.min(length - offset, READ_CHUNK);
			if (data.length < offset + count) {
				// Capacity doubles but never passes length; for length 200000 it goes 65536,
				// 131072, then 200000 instead of 262144.
				long grown = Math.max((long) offset + count, (long) data.length * 2);
				data = Arrays.copyOf(data, (int) Math.min((long) length, grown));
			}
			if (!ArchiveCodec.readBytesRange(reader, data, offset, count, true)) {
				return false;
			}
			offset += count;
		}
		return true;
	}

	public @Override boolean writeContent(BufferWriter writer) {
		header.length = getContentSize();
		return super.writeContent(writer) && ArchiveCodec.writeFully(writer, data, 0, length);
	}

	public @Override void dispose() {
		data = null;
	}
}
