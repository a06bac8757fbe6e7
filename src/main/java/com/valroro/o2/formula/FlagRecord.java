/*
 * Reads and writes a one-byte flags field followed by a ContainerNode block, with the flag byte
 * first in both directions.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class FlagRecord extends BaseValue {

	public byte flags;
	public ContainerNode block;

	public FlagRecord() {
		flags = 0;
		block = new ContainerNode();
	}

	public boolean read(ByteArrayReader reader, CellFormatVisitor visitor) {
		flags = ArchiveCodec.readByte(reader);
		boolean result = block.read(reader);
		// The visitor is attached even when the block read failed, and the read result is returned
		// afterwards.
		block.setChild(visitor);
		return result;
	}

	public boolean write(BufferWriter writer) {
		return ArchiveCodec.writeByte(writer, flags) && block.write(writer);
	}

	public @Override void dispose() {
		if (block != null) {
			block.release();
			block = null;
		}
	}
}
