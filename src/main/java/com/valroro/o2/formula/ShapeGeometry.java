/*
 * Holds an Escher record header of version, instance, record type and length, and reads and writes
 * it in that packed order; headerSize and getRecordSize report 8 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * Record Meta
 */
class ShapeGeometry extends BaseValue {

	public byte version;
	public char instance;
	public char recordType;
	public int length;

	public ShapeGeometry() {
		version = 0;
		instance = 0;
		recordType = 0;
		length = 0;
	}

	public int getRecordSize() {
		return headerSize();
	}

	public static int headerSize() {
		return 8;
	}

	public void set(byte flags, char kind, char level) {
		this.version = flags;
		this.instance = kind;
		this.recordType = level;
	}

	public void copyFrom(ShapeGeometry other) {
		set(other.version, other.instance, other.recordType);
		this.length = other.length;
	}

	public boolean read(ByteArrayReader reader) {
		char packed = ArchiveCodec.readChar2(reader);
		char second = ArchiveCodec.readChar2(reader);
		int sizeValue = ArchiveCodec.getRowCount(reader);
		// Low 4 bits hold the flags, the upper 12 bits the kind.
		this.version = (byte) (packed & 0xF);
		this.instance = (char) ((packed & 0xFFF0) >>> 4);
		this.recordType = second;
		this.length = sizeValue;
		return true;
	}

	public boolean write(BufferWriter writer) {
		// The reverse packing keeps only 12 bits of instance, so version 0x3 and instance 0x012
		// give back 0x0123, while an instance above 0xFFF loses its top bits.
		return ArchiveCodec.containsChar(writer, (char) ((this.version & 0xF) | (this.instance & 0xFFF) << 4)) && ArchiveCodec.containsChar(writer, this.recordType) && ArchiveCodec.groupSubstring(writer, this.length);
	}

	public @Override void dispose() {
	}
}
