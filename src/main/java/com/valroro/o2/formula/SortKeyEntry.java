/*
 * Key table entry pairing a property key with its value's byte offset inside a PropertySet
 * section. readKey writes keyId and then keyOffset, and PropertySet calls it twice: once before
 * the offsets are known and once after.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.ArchiveCodec;

class SortKeyEntry extends BaseValue {
	public int keyId = 0;
	public int keyOffset = 0;

	public SortKeyEntry() {
		super();
		// Stays -1 until PropertySet.addValue assigns a key.
		this.keyId = -1;
		this.keyOffset = 0;
	}
	public boolean readKey(BiffWriter stream) {
		boolean cFlag = (ArchiveCodec.isBlankAt(stream, this.keyId));
		cFlag = (cFlag && ArchiveCodec.matchesAt(stream, this.keyOffset));
		return cFlag;
	}
	@Override
	public void dispose() {
	}
}
