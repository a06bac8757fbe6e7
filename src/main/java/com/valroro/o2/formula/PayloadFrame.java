/*
 * Adds a flag word, reserved ints, a nested format record and an optional trailing byte payload to
 * FrameHeader. The payload length is not stored in the stream. readPayload derives it from the
 * caller's total record length minus a fixed 674, and writePayload writes payloadLength bytes with
 * no length prefix.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class PayloadFrame extends FrameHeader {
	public boolean flagM = false; // bit 0
	public boolean flagN = false; // bit 1
	public byte levelCode = 0; // bits 5-8
	public boolean flagO = false; // bit 9
	public boolean flagP = false; // bit 10
	public CellFormatRecord subRecord = null;
	public byte[] payload = null;
	public int payloadLength = 0;

	public PayloadFrame() {
		flagM = false;
		flagN = false;
		levelCode = 0;
		flagO = false;
		flagP = false;
		subRecord = new CellFormatRecord();
		payload = null;
		payloadLength = 0;
	}

	@Override
	public void dispose() {
		if (subRecord != null) {
			subRecord.release();
			subRecord = null;
		}
		payload = null;
	}

	public boolean readPayload(ByteArrayReader data, int totalLength) {
		boolean ok = true;
		ok = ok && super.readHeader(data);
		// This reserved int precedes the flag word, and writePayload writes 0 in its place.
		ArchiveCodec.readInt(data);
		int packed = ArchiveCodec.readInt(data);
		flagM = (packed & 0x0001) != 0;
		flagN = (packed & 0x0002) != 0;
		// levelCode is bits 5-8. For example, packed 0x0063 gives (0x0060 >>> 5) = 3, with flagM
		// and flagN set by bits 0 and 1.
		levelCode = (byte) ((packed & 0x01E0) >>> 5);
		flagO = (packed & 0x0200) != 0;
		flagP = (packed & 0x0400) != 0;
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ArchiveCodec.readInt(data);
		ok = ok && subRecord.read(data);
		// For example, a totalLength of 700 reads a 26-byte payload. At 674 or less nothing is
		// read, and payload and payloadLength keep their current values.
		if (totalLength > 674) {
			payloadLength = totalLength - 674;
			payload = new byte[payloadLength];
			ok = ok && ArchiveCodec.readPayloadBytes(data, payload, 0,
					payloadLength, true);
		}
		return ok;
	}

	public boolean writePayload(BufferWriter data) {
		boolean ok = true;
		ok = ok && this.writeHeader(data);
		ok = ok && ArchiveCodec.groupSubstring(data, 0);
		int packed = 0x0000 | (flagM ? 0x0001 : 0) | (flagN ? 0x0002 : 0);
		packed |= ((levelCode & 0x0F) << 5);
		packed |= (flagO ? 0x0200 : 0);
		packed |= (flagP ? 0x0400 : 0);
		ok = ok && ArchiveCodec.groupSubstring(data, packed);
		ok = ok && ArchiveCodec.groupSubstring(data, 0);
		ok = ok && ArchiveCodec.groupSubstring(data, 0);
		ok = ok && ArchiveCodec.groupSubstring(data, 0);
		ok = ok && ArchiveCodec.groupSubstring(data, 0);
		ok = ok && subRecord.write(data);
		// The payload is written only when payloadLength is positive, and the array must hold at
		// least that many bytes.
		if (payloadLength > 0) {
			ok = ok && ArchiveCodec.writePayloadBytes(data, payload, 0,
					payloadLength);
		}
		return ok;
	}
}
