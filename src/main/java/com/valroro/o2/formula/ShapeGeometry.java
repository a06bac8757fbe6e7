package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Record Meta
 */
class ShapeGeometry extends BaseValue {

	public byte flags;
	public char kind;
	public char level;
	public int size;

	public ShapeGeometry() {
		flags = 0;
		kind = 0;
		level = 0;
		size = 0;
	}

	/**
	 * The header takes 8 bytes.
	 */
	public int getRecordSize() {
		return headerSize();
	}

	public static int headerSize() {
		return 8;
	}

	/**
	 * Leaves size unchanged. copyFrom copies size as well.
	 */
	public void set(byte flags, char kind, char level) {
		this.flags = flags;
		this.kind = kind;
		this.level = level;
	}

	public void copyFrom(ShapeGeometry other) {
		set(other.flags, other.kind, other.level);
		this.size = other.size;
	}

	public boolean read(ByteArrayReader reader) {
		char packed = ArchiveCodec.readChar2(reader);
		char second = ArchiveCodec.readChar2(reader);
		int sizeValue = ArchiveCodec.getRowCount(reader);
		// Low 4 bits hold the flags, the upper 12 bits the kind.
		this.flags = (byte) (packed & 0xF);
		// Packing example: flags 0x2 and kind 0x123 pack to 0x1232.
		this.kind = (char) ((packed & 0xFFF0) >>> 4);
		this.level = second;
		this.size = sizeValue;
		return true;
	}

	public boolean write(BufferWriter writer) {
		// The kind is masked to 12 bits, so any value above 0xFFF loses its top bits when written.
		return ArchiveCodec.containsChar(writer, (char) ((this.flags & 0xF) | (this.kind & 0xFFF) << 4)) && ArchiveCodec.containsChar(writer, this.level) && ArchiveCodec.groupSubstring(writer, this.size);
	}

	public @Override void dispose() {
	}
}
