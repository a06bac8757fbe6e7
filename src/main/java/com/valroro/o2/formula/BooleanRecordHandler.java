/*
 * Wraps a RecordListHandler behind a one-byte marker. writeBoolean writes the byte 1 and, only if
 * that succeeds, the list. readNested skips the marker and reads the list. readBoolean just peeks
 * whether the marker equals 1 and seeks back, so a following readNested still sees it. close
 * releases the list once.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

class BooleanRecordHandler extends BaseValue
{

public RecordListHandler reader = null;

	public BooleanRecordHandler()
	{
		reader = new RecordListHandler();
	}

	public boolean readBoolean(ByteArrayReader rd)
	{
		// remember current position
		int pos = rd.getPosition();
		// peek the one byte place-holder
		boolean item = ArchiveCodec.readByte(rd) == 1;
		// back to origin position
		rd.seek((long)pos);
		return item;
	}

	public boolean writeBoolean(BufferWriter writer)
	{
		boolean done = ArchiveCodec.writeByte(writer, (byte)1);
		return done && reader.writeTo(writer);
	}

	public boolean readNested(ByteArrayReader rd)
	{
		// skip one byte place-holder
		ArchiveCodec.readByte(rd);
		return reader.readFrom(rd);
	}

	@Override
	public void close()
	{
		if (reader != null) {
			reader.release();
			reader = null;
		}
	}
}
