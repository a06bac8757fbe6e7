package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * The extra data that WrappedCodec's string table carries after each string: getSize() bytes
 * (as many as the annotation bookmark names of a binary document carry), kept as read and
 * written back unchanged.
 */
class BuildProperties extends BaseValue {
	public byte[] data = new byte[getSize()];

	public BuildProperties() {
	}

	public static int getSize() {
		return 10;
	}

	/** Reads getSize() bytes; false when the stream ends first. */
	public boolean read(ByteArrayReader stream) {
		return stream.readBytes(data, 0, data.length) == data.length;
	}

	/** Writes the getSize() bytes as read (zeros for an entry made on save). */
	public boolean write(BufferWriter stream) {
		return stream.writeBytes(data, 0, data.length) == data.length;
	}
}
