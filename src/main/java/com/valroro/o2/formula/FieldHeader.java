package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The header that starts a BIFF8 future record (FrtHeader): the record type repeated, the grbitFrt
 * flags and 8 reserved bytes, 12 bytes in all.
 */
public class FieldHeader extends BaseValue {
	public char recordType = 0;
	public char flags = 0;
	public long reserved = 0;

	public int getLength() {
		return 12;
	}

	public boolean read(RecordReader reader) {
		recordType = ArchiveCodec.readChar(reader);
		flags = ArchiveCodec.readChar(reader);
		reserved = ArchiveCodec.readLong(reader);
		return true;
	}

	public boolean write(BiffWriter writer) {
		return ArchiveCodec.writeChar(writer, recordType)
			&& ArchiveCodec.writeChar(writer, flags)
			&& ArchiveCodec.writeLong(writer, reserved);
	}

	public void copyFrom(FieldHeader other) {
		recordType = other.recordType;
		flags = other.flags;
		reserved = other.reserved;
	}

	public boolean matches(FieldHeader other) {
		return other != null && recordType == other.recordType && flags == other.flags && reserved == other.reserved;
	}
}
