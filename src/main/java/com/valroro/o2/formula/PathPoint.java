package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * One fixed-size entry of a colour-list record (an MSOCR): type, x, y and a flag, each stored as
 * one byte, 4 bytes in all.
 */
class PathPoint extends BaseValue {
	public byte type = 0;
	public byte x = 0;
	public byte y = 0;
	public boolean flagged = false;

	public PathPoint() {
	}

	public static int size() {
		return 4;
	}

	public static int byteSize() {
		return size();
	}

	public boolean read(ByteArrayReader reader) {
		this.type = ArchiveCodec.readByte(reader);
		this.x = ArchiveCodec.readByte(reader);
		this.y = ArchiveCodec.readByte(reader);
		this.flagged = ArchiveCodec.readByte(reader) != 0;
		return true;
	}

	public boolean write(BufferWriter writer) {
		return ArchiveCodec.writeByte(writer, this.type)
			&& ArchiveCodec.writeByte(writer, this.x)
			&& ArchiveCodec.writeByte(writer, this.y)
			&& ArchiveCodec.writeByte(writer, (byte) (this.flagged ? 1 : 0));
	}
}
