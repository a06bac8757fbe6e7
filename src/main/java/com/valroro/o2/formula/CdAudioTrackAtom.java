/*
 * Reads and writes one CD audio time position as four single bytes; readAtom and writeAtom must
 * both keep the order track, minute, second, frame so a written atom reads back the same.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

/**
 * One CD audio time position: track, minute, second and frame, one byte each.
 */
class CdAudioTrackAtom extends BaseValue
{
	public byte track = 0;
	public byte minute = 0;
	public byte second = 0;
	public byte frame = 0;

	public boolean readAtom(ByteArrayReader reader, ShapeContext shape)
	{
		track = ArchiveCodec.readByte(reader);
		minute = ArchiveCodec.readByte(reader);
		second = ArchiveCodec.readByte(reader);
		frame = ArchiveCodec.readByte(reader);
		return true;
	}

	public boolean writeAtom(BufferWriter writer, ShapeContext shape)
	{
		// The && chain stops at the first byte that fails to write, so later fields are skipped
		// and false is returned.
		return ArchiveCodec.writeByte(writer, track)
			&& ArchiveCodec.writeByte(writer, minute)
			&& ArchiveCodec.writeByte(writer, second)
			&& ArchiveCodec.writeByte(writer, frame);
	}
}
