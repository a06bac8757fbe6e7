package com.valroro.o2.formula;

/**
 * Record of a 16-bit index followed by 16 bits of packed flags.
 */
class IndexedRefRecord extends com.valroro.text.BaseValue {
	public char rowIndex = 0;

	// packed flags read from the second 16-bit word
	public FlagBits ranges = null;

	public IndexedRefRecord() {
		this.rowIndex = (char) 0;
		this.ranges = new FlagBits();
	}
	/**
	 * Reads 4 bytes from offset 0, both words little-endian. The first word is the row index; the
	 * second goes to ranges as packed flags.
	 */
	public void read(byte[] buf) {
		int pos = 0;
		char raw0 = (char)(
				((short) (buf[pos] & 0xFF)) |
				(((short) (buf[pos + 1] & 0xFF)) << 8));
		pos += 2;
		this.rowIndex = raw0;
		char raw1 = (char)(
				((short) (buf[pos] & 0xFF)) |
				(((short) (buf[pos + 1] & 0xFF)) << 8));
		pos += 2;
		this.ranges.unpackFlags(raw1);
	}
	@Override
	public void release() {
		if (this.ranges != null) {
			this.ranges.dispose();
			this.ranges = null;
		}
	}
}
