/*
 * Frames one ProgTypeReader under a group record header with type RT_ProgBinaryTag and passes
 * length, reading, writing and release to that reader.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class ProgBinaryTagRecord extends GroupShape
{
	public ProgTypeReader tagReader;
	public ProgBinaryTagRecord(
		) {
		super((byte)0, (char)0, (char)PptConstants.RecordType.RT_ProgBinaryTag.getCode());
		tagReader = null;
		tagReader = new ProgTypeReader();
	}

	@Override
	public int getRecordVersion() {
		// The value is the base record's plus the nested reader's.
		return super.getRecordVersion() + tagReader.getRecordVersion();
	}

	@Override
	public boolean readAtom(ByteArrayReader source, IdCounter idMap) {
		// Only the reader consumes input here; super.readAtom is not called.
		return tagReader.readAtomChecked(source, idMap);
	}

	@Override
	public boolean writeAtom(BufferWriter dest, IdCounter idMap) {
		// Short-circuit: the reader is written only if the base write succeeded.
		return super.writeAtom(dest, idMap) && tagReader.writeAtomOptional(dest, idMap);
	}

	@Override
	public void dispose() {
		if (tagReader != null) {
			tagReader.release();
			tagReader = null;
		}
	}
}
