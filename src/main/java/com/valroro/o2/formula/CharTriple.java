/*
 * Three char values forming a six-unit record. They are read in order with readChar2 and written
 * back in the same order with writeChar, and neither direction uses the context argument.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class CharTriple extends BaseValue {

	public char firstChar = 0;

	public char secondChar = 0;

	public char thirdChar = 0;

	public CharTriple() {
		firstChar = 0;
		secondChar = 0;
		thirdChar = 0;
	}

	public int getRecordSize() {
		return 6;
	}

	public boolean readRecord(ByteArrayReader reader, ShapeContext ctx) {
		firstChar = ArchiveCodec.readChar2(reader);
		secondChar = ArchiveCodec.readChar2(reader);
		thirdChar = ArchiveCodec.readChar2(reader);
		// Reports success whatever the reader produced.
		return true;
	}

	public boolean write(BufferWriter writer, ShapeContext ctx) {
		// Stops at the first write that fails and returns false.
		return (ArchiveCodec.writeChar(writer, firstChar) && ArchiveCodec.writeChar(writer, secondChar) && ArchiveCodec.writeChar(writer, thirdChar));
	}

	@Override
	public void close() {}

}
