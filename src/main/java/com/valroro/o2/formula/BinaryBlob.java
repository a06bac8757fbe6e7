/*
 * Reads a payload from a stream into a byte array, keeping the declared length next to the bytes;
 * release drops the payload.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class BinaryBlob extends BaseValue {
	public int length;
	public byte[] data;

	public BinaryBlob() {
		this.length = 0;
		this.data = null;
	}

	public boolean readData(ByteArrayReader stream) {

		length = ArchiveCodec.readLength(stream);

		char some = ArchiveCodec.charOf(stream);

		stream.skip(62);

		// The payload size is the declared length minus the char read above, e.g. length 100 and
		// char 4 give 96 bytes; a negative length or size clears data and reports failure.
		int len = length - some;
		if (length < 0 || len < 0) {
			data = null;
			return false;
		}
		data = new byte[len];
		boolean result = ArchiveCodec.readBytesRange(stream, data, 0, len, true);
		return result;
	}

	@Override
	public void release() {
		data = null;
	}
}
