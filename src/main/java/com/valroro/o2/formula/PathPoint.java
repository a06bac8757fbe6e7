package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * One fixed-size path point of a point-list record: type, x, y and a flag, each stored as a
 * 16-bit little-endian value, 8 bytes in all.
 */
class PathPoint extends BaseValue {
	public byte type = 0;
	public byte x = 0;
	public byte y = 0;
	public boolean flagged = false;

	public PathPoint() {
	}

	public static int size() {
		return 8;
	}

	public static int byteSize() {
		return size();
	}

	public boolean read(ByteArrayReader reader) {
		this.type = (byte) ArchiveCodec.readUnsignedShort(reader);
		this.x = (byte) ArchiveCodec.readUnsignedShort(reader);
		this.y = (byte) ArchiveCodec.readUnsignedShort(reader);
		this.flagged = ArchiveCodec.readUnsignedShort(reader) != 0;
		return true;
	}

	public boolean write(BufferWriter writer) {
		return ArchiveCodec.writeShort(writer, this.type & 0xFF)
			&& ArchiveCodec.writeShort(writer, this.x & 0xFF)
			&& ArchiveCodec.writeShort(writer, this.y & 0xFF)
			&& ArchiveCodec.writeShort(writer, this.flagged ? 1 : 0);
	}
}
