/*
 * Holds an int flags value and an owned MutableString payload, reads and writes them in that order
 * through ArchiveCodec, and releases the payload on dispose.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class BaseNode extends BaseValue {
	public int flags = 0;
	public MutableString payload = null;

	public BaseNode() {
		this.flags = 0xFF;
		this.payload = null;
	}

	public int serializedSize() {
		// The size is the codec's length of the payload plus 4 more bytes.
		return ArchiveCodec.getLengthOf(this.payload) + 4;
	}

	public void setPayload(MutableString value) {
		MutableString m;
		// A same-instance call returns early, so the payload is not released before it is copied.
		if (this.payload == value) return;
		if (this.payload != null) {
			this.payload.release();
			this.payload = null;
		}
		m = value != null ? value.copy() : null;
		this.payload = m;
	}

	public boolean read(RecordReader reader) {
		this.flags = ArchiveCodec.getColumnCount(reader);
		CellHolder holder = new CellHolder();
		boolean ok = ArchiveCodec.readUnicodeString(reader, holder, 1);
		// The payload is taken from the holder even when the read reports failure.
		this.payload = (MutableString) holder.takeCell();
		return ok;
	}

	public boolean write(BiffWriter writer) {
		return ArchiveCodec.isDigitAt(writer, this.flags) &&
			ArchiveCodec.writeValue(writer, this.payload);
	}

	@Override
	public void dispose() {
		if (this.payload != null) {
			this.payload.release();
			this.payload = null;
		}
	}
}
