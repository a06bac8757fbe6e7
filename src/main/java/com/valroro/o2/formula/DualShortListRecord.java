/*
 * Decodes a count byte, then count little-endian shorts into firstValues, then count more into
 * secondValues. It advances the shared ByteBuf past everything it reads. For count 0, neither
 * array is reassigned.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

class DualShortListRecord extends BaseValue {
	
	public byte count = 0;
	public short[] firstValues = null;
	public short[] secondValues = null;

	public DualShortListRecord() {
		count = 0;
		firstValues = null;
		secondValues = null;
	}

	public boolean readFrom(byte[] data, ByteBuf position, int availableBytes) {
		boolean rc_var = false;
		count = data[position.getPosition()];
		// Accepts counts from 0 to 64 and needs count*4+1 available bytes; count 3 needs 13.
		// Otherwise it returns false without moving the cursor, though count already holds the
		// byte read. Each short is low byte first, so bytes 0x34, 0x12 give 0x1234.
		if (count >= 0 && count <= 64 && count * 2 * 2 + 1 <= availableBytes) {
			if (position != null) {
				position.setPosition(position.getPosition() + 1);
			}
			if (count > 0) {
				firstValues = new short[count];
				for (int index = 0; index < count; index++) {
					short value = (short) ((data[position.getPosition()] & 0xff) + ((data[position.getPosition() + 1] & 0xff) << 8));
					if (position != null) {
						position.setPosition(position.getPosition() + 2);
					}
					firstValues[index] = value;
				}
				secondValues = new short[count];
				for (int index = 0; index < count; index++) {
					short value = (short) ((data[position.getPosition()] & 0xff) + ((data[position.getPosition() + 1] & 0xff) << 8));
					if (position != null) {
						position.setPosition(position.getPosition() + 2);
					}
					secondValues[index] = value;
				}
			}
			rc_var = true;
		}
		return rc_var;
	}

	@Override
	public void release() {
		firstValues = null;
		secondValues = null;
	}

}
