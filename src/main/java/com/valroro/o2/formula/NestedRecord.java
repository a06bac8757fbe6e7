/*
 * Wraps an EightByteCellPage behind a one-byte prefix and a size value. read skips the prefix and
 * hands the size to the page. write emits 2 as the prefix, then the page's required size, then the
 * page itself.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class NestedRecord extends BaseValue {

	public EightByteCellPage payload = null;

	public NestedRecord() {
		payload = new EightByteCellPage();
	}

	public boolean read(ByteArrayReader xio) {
		// The prefix byte is read only to advance the reader; its value is not checked.
		ArchiveCodec.readByte(xio);
		int contentSize = ArchiveCodec.getHeaderCount(xio);
		return payload.read(xio, contentSize);
	}

	public boolean write(BufferWriter xio) {
		boolean result = true;

		result = result && ArchiveCodec.charAt(xio, (byte) 2);
		int contentSize = payload.getRequiredSize();
		result = result && ArchiveCodec.charValueAt(xio, contentSize);
		result = result && payload.validate(xio);

		return result;
	}

	@Override
	public void release() {
		if (payload != null) {
			payload.dispose();
			payload = null;
		}
	}

}
