package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BaseValue;

/**
 * The head of a hyperlink tooltip record: the record type repeated (2 bytes) and the cell range the
 * tooltip belongs to (8 bytes). The tooltip text that follows is kept by the record itself.
 */
class DelegateGeometry extends BaseValue {
	public char recordType = 0x0800;
	public BorderDescriptor ref = new BorderDescriptor();

	public DelegateGeometry() {
	}

	public int getSize() {
		return 2 + BorderDescriptor.getSize();
	}

	public boolean read(RecordReader reader) {
		recordType = ArchiveCodec.charOf(reader);
		return ref.read(reader);
	}

	public boolean write(BiffWriter writer) {
		return ArchiveCodec.writeCharPair(writer, recordType) && ref.write(writer);
	}

	/** Moves the range with the action; false when the action removes the whole range. */
	public boolean canAccept(TextRange2 range) {
		return ref.update(range);
	}
}
