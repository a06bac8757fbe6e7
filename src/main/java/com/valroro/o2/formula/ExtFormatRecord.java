package com.valroro.o2.formula;

/**
 * 2-byte packed cell-format record: text flow direction, vertical merge,
 * vertical alignment, width type and three single-bit flags.
 */
class ExtFormatRecord extends com.valroro.text.BaseValue {
	// bits 0-1
	public byte typeFlags = 0;

	// text flow direction (3 bits)
	public BorderEnums.TextDirection textFlow = BorderEnums.TextDirection.grpfTFlrtb;

	// vertical merge (2 bits)
	public BorderEnums.VerticalMerge fillPattern = BorderEnums.VerticalMerge.fvmClear;

	// vertical alignment (2 bits)
	public BorderEnums.VerticalAlign verticalAlign = BorderEnums.VerticalAlign.vaTop;

	// width type (3 bits)
	public BorderEnums.WidthType borderStyle = BorderEnums.WidthType.ftsNil;

	// single-bit flags (bits 12, 13 and 14)
	public boolean locked = false;
	public boolean hidden = false;
	public boolean wrapped = false;
	public ExtFormatRecord() {
		this.typeFlags = 0;
		// text flow direction (3 bits)
		this.textFlow = BorderEnums.TextDirection.grpfTFlrtb;
		// vertical merge (2 bits)
		this.fillPattern = BorderEnums.VerticalMerge.fvmClear;
		// vertical alignment (2 bits)
		this.verticalAlign = BorderEnums.VerticalAlign.vaTop;
		// width type (3 bits)
		this.borderStyle = BorderEnums.WidthType.ftsNil;
		this.locked = false;
		this.hidden = false;
		this.wrapped = false;
	}
	/**
	 * Reads one little-endian 16-bit word at pos and returns pos + 2. Bit 15 is ignored. Example:
	 * bytes 0x05 0x10 give 0x1005, so typeFlags = 1, text flow value 1, and locked is true.
	 */
	public int read(byte[] buf, int pos) {
		// read packed 16-bit flags, LE
		char raw = (char)(
			((short) (buf[pos] & 0xFF)) |
			(((short) (buf[pos + 1] & 0xFF)) << 8));
		pos += 2;
		// bits 0-1
		this.typeFlags = (byte)(raw & 0x03);
		// bits 2-4 text flow direction (3 bits)
		this.textFlow =
				BorderEnums.TextDirection.fromValue((raw & 0x1C) >>> 2);
		// bits 5-6 vertical merge (2 bits)
		this.fillPattern =
				BorderEnums.VerticalMerge.fromValue((raw & 0x60) >>> 5);
		// bits 7-8 vertical alignment (2 bits)
		this.verticalAlign =
				BorderEnums.VerticalAlign.fromValue((raw & 0x180) >>> 7);
		// bits 9-11 width type (3 bits)
		this.borderStyle = BorderEnums.WidthType.fromValue((raw & 0xE00) >>> 9);
		// bit 12
		this.locked = ((raw & 0x1000)) != 0;
		// bit 13
		this.hidden = ((raw & 0x2000)) != 0;
		// bit 14
		this.wrapped = ((raw & 0x4000)) != 0;
		return pos;
	}
	/**
	 * Each field is masked to its width before shifting, so an oversized enum value cannot spill
	 * into the next field. Bit 15 is always written as 0. Returns pos + 2.
	 */
	public int write(byte[] buf, int pos) {
		int bits = 0;
		// bits 0-1
		bits |= ((int) (this.typeFlags)) & 0x03;
		// bits 2-4: text flow direction (3 bits)
		bits |= (this.textFlow.getValue() & 0x07) << 2;
		// bits 5-6: vertical merge (2 bits)
		bits |= (this.fillPattern.getValue() & 0x03) << 5;
		// bits 7-8: vertical alignment (2 bits)
		bits |= (this.verticalAlign.getValue() & 0x03) << 7;
		// bits 9-11: width type (3 bits)
		bits |= (this.borderStyle.getValue() & 0x07) << 9;
		// bit 12
		bits |= this.locked ? 0x1000 : 0;
		// bit 13
		bits |= this.hidden ? 0x2000 : 0;
		// bit 14
		bits |= this.wrapped ? 0x4000 : 0;
		// pack 16-bit LE
		char raw = (char) bits;
		// The low byte goes first, matching the order read() expects.
		buf[pos] = (byte)(((short) (raw)) & 0xFF);
		buf[pos + 1] = (byte)((((short) (raw)) & 0xFF00) >>> 8);
		pos += 2;
		return pos;
	}
	public static char getSid() {
		return 2;
	}
}
