package com.valroro.o2.formula;

/**
 * Table of 16-bit boundary values followed by range records.
 */
class SpanTableRecord extends com.valroro.text.BaseValue {
	// number of boundary entries minus one
	public char count = 0;

	// boundary values
	public short[] spans = null;

	// range records
	public com.valroro.text.NodeList cells = null;

	public SpanTableRecord() {
		this.count = (char) 0;
		this.spans = null;
		this.cells =
				com.valroro.datetime.ArchiveCodec.getDefaultState();
	}
	/**
	 * The size is 2 header bytes plus (count + 1) two-byte boundaries plus every range record.
	 * Example: count 3 gives 2 + 8 = 10 before the records. The sum is a char, so it wraps past
	 * 65535.
	 */
	public char getSize() {
		// header: reserved byte + count byte + boundary entries
		char sz = (char) (1 + 1 + (char)((this.count + 1) * 2));
		// add the size of each range record
		int cellCount =
				com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)
						this.cells);
		for (int i = 0; i < cellCount; i++) {
			LinkedRangeRecord entry = (LinkedRangeRecord)
			com.valroro.datetime.ArchiveCodec.itemAt2(
					this.cells, i);
			sz += entry.computeSize();
		}
		return sz;
	}
	/**
	 * Each call adds one range and one trailing boundary, so spans always holds count + 1 values.
	 * index0 is stored only when the table was empty; on later calls the previous last boundary
	 * stays and index0 is not used.
	 */
	public void addEntry(short index0, short index1,
			LinkedRangeRecord entry) {
		this.count++;
		short[] newSpans = new short[this.count + 1];
		if (this.count > 1) {
			// This copies the old count values, which is the whole previous array.
			com.valroro.datetime.ByteArrays.copy(newSpans, 0,
					this.spans, 0, this.count);
		} else {
			// first entry also stores the leading boundary
			newSpans[0] = index0;
		}
		this.spans = null;
		this.spans = newSpans;
		com.valroro.datetime.ArchiveCodec.appendItem(this.cells, entry,
				false);
		this.spans[this.count] = index1;
	}
	/**
	 * Writes from offset 0, so buf must hold getSize() bytes. count is stored in a single byte.
	 */
	public void write(byte[] buf) {
		int pos = 0;
		// reserved byte
		buf[pos] = 0;
		// number of boundary entries minus one
		buf[pos + 1] = (byte) this.count;
		pos += 2;
		// boundary values, 16-bit LE
		for (int i = 0; i < this.count + 1; i++) {
			short v = this.spans[i];
			buf[pos] = (byte)(((v)) & 0xFF);
			buf[pos + 1] = (byte)((((v)) & 0xFF00) >>>
					8);
			pos += 2;
		}
		int cellCount =
				com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue)
						this.cells);
		for (int i = 0; i < cellCount; i++) {
			LinkedRangeRecord entry = (LinkedRangeRecord)
			com.valroro.datetime.ArchiveCodec.itemAt2(
					this.cells, i);
			pos = entry.writeTo(buf, pos);
		}
	}
	/**
	 * Records are appended to cells without clearing it first, so read into a fresh instance.
	 */
	public void read(byte[] buf, char availLen) {
		int pos = 0;
		// reserved byte
		pos++;
		// number of boundary entries minus one
		this.count = (char) (buf[pos] & 0xFF);
		pos++;
		// read boundary value array, staying within the available data
		int limit = Math.min((int) availLen, buf.length);
		this.spans = new short[this.count + 1];
		// Needs two bytes below the limit per entry. Boundaries it cannot reach keep their 0
		// default.
		for (int i = 0; (i < this.count + 1) && (pos + 1 < limit); i++) {
			char raw = (char)(
					((short) (buf[pos] & 0xFF)) |
					(((short) (buf[pos + 1] & 0xFF)) << 8));
			pos += 2;
			this.spans[i] = (short) raw;
		}
		// parse range records until buffer exhausted
		for (int i = 0; (i < this.count) && (pos < availLen); i++) {
			LinkedRangeRecord entry = new LinkedRangeRecord();
			pos = entry.readFrom(buf, availLen, pos);
			com.valroro.datetime.ArchiveCodec.appendItem(this.cells, entry,
					false);
		}
	}
	@Override
	public void release() {
		this.spans = null;
		com.valroro.datetime.ArchiveCodec.releaseChildren(this.cells);
		if (this.cells != null) {
			this.cells.dispose();
			this.cells = null;
		}
	}
}
