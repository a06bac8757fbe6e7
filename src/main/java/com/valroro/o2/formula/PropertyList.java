/*
 * Encodes a count byte, then count little-endian shorts in values, then count PackedBitsRecord
 * entries in the entries list. readFrom and writeTo follow the same order, and both stop after the
 * count byte when it is 0.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.NodeList;

class PropertyList extends BaseValue {
	
	public byte count = 0;
	public short[] values = null;
	public NodeList entries = null;

	public PropertyList() {
		count = 0;
		values = null;
		entries = null;
	}

	/**
	 * Computes 1 + 2*count + count*PackedBitsRecord.getVersion(), so count 4 gives 9 plus four
	 * times getVersion().
	 */
	public char byteSize() {
		char rc_var = 0;
		rc_var += 1;
		rc_var += count * 2;
		rc_var += count * PackedBitsRecord.getVersion();
		return rc_var;
	}

	public int writeTo(byte[] buffer, int offset) {
		buffer[offset] = count;
		offset++;
		if (count > 0) {
			for (int index = 0; index < count; index++) {
				buffer[offset] = (byte) (values[index] & 0xff);
				buffer[offset + 1] = (byte) ((values[index] & 0xff00) >>> 8);
				offset += 2;
			}
			// The loop uses countItems on the list rather than count, so the list's own size
			// decides how many entries are written.
			int numEntries = ArchiveCodec.countItems((ArrayValue) entries);
			for (int i = 0; i < numEntries; i++) {
				PackedBitsRecord packedBitsRecord = (PackedBitsRecord) ArchiveCodec.itemAt2(entries, i);
				offset = packedBitsRecord.writePacked(buffer, offset);
			}
		}
		return offset;
	}

	public boolean readFrom(byte[] data, ByteBuf position, int availableBytes) {
		boolean rc_var = false;
		count = data[position.getPosition()];
		// Accepts counts from 0 to 64 when count*3+1 bytes are available; count 10 needs 31. A
		// rejected count leaves the cursor where it was and returns false.
		if (count >= 0 && count <= 64 && count * 3 + 1 <= availableBytes) {
			if (position != null) {
				position.setPosition(position.getPosition() + 1);
			}
			if (count > 0) {
				values = new short[count];
				entries = ArchiveCodec.getDefaultState();
				for (int index = 0; index < count; index++) {
					short value = (short) ((data[position.getPosition()] & 0xff) + ((data[position.getPosition() + 1] & 0xff) << 8));
					if (position != null) {
						position.setPosition(position.getPosition() + 2);
					}
					values[index] = value;
				}
				for (int i = 0; i < count; i++) {
					PackedBitsRecord packedBitsRecord = new PackedBitsRecord();
					if (position != null) {
						// readPacked returns the end offset of the record it parsed, which becomes
						// the cursor for the next record.
						int packedBitsRecordEnd = packedBitsRecord.readPacked(data, position.getPosition());
						position.setPosition(packedBitsRecordEnd);
					}
					ArchiveCodec.appendItem(entries, packedBitsRecord, false);
				}
			}
			rc_var = true;
		}
		return rc_var;
	}

	@Override
	public void release() {
		values = null;
		// The list's children are released before the list itself is disposed.
		ArchiveCodec.releaseChildren(entries);
		if (entries != null) {
			entries.dispose();
			entries = null;
		}
	}

}
