/*
 * Lays out two 16-bit offsets, a CellRef2, a CharIndexRecord, a position byte and a padding byte.
 * measure adds 4, the two nested lengths and 2. readAndMatch and matchText walk these parts in the
 * same order.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.XlsEnums.RevisionPosition;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RevisionPositionRecord extends Node {
	public RevisionPositionRecord() {
		super();
		this.rowOffset = 0x0000;
		this.colOffset = 0x0000;
		this.textBody = new CellRef2();
		this.extraData = new CharIndexRecord();
		this.position = RevisionPosition.REVTPNNBOTRIGHT;
	}

	@Override
	public int measure(CharValue anchor) {
		return 2 +
				2 +
				this.textBody.getLength() +
				this.extraData.getLength() +
				1 +
				1;
	}

	@Override
	public boolean readAndMatch(CharValue owner, RecordReader data, int id) {
		boolean result = true;
		this.rowOffset = ArchiveCodec.charOf(data);
		this.colOffset = ArchiveCodec.charOf(data);
		result = result && this.textBody.readFrom(data);
		result = result && this.extraData.read(data);
		// An unlisted code falls back to REVTPNNBOTRIGHT, so a byte of 7 is read as that value and
		// written back as 0.
		this.position = RevisionPosition.fromValue(ArchiveCodec.readByte(data));
		// Skips the pad byte that matchText writes as zero; the result covers only the two nested
		// reads.
		data.skip(1);
		return result;
	}

	@Override
	public boolean matchText(CharValue owner, BiffWriter data) {
		boolean result = true;
		result = result && ArchiveCodec.writeCharPair(data, this.rowOffset);
		result = result && ArchiveCodec.writeCharPair(data, this.colOffset);
		result = result && this.textBody.writeTo(data);
		result = result && this.extraData.write(data);
		result = result && ArchiveCodec.writeByte(data, (byte) this.position.getValue());
		return result && ArchiveCodec.writeByte(data, (byte) 0x00);
	}


	@Override
	public void dispose() {
		// The null checks make a second dispose a no-op.
		if (this.textBody != null) {
			this.textBody.dispose();
			this.textBody = null;
		}

		if (this.extraData != null) {
			this.extraData.dispose();
			this.extraData = null;
		}
	}


	public char rowOffset;
	public char colOffset;
	public CellRef2 textBody;
	public CharIndexRecord extraData;
	public RevisionPosition position;
}
