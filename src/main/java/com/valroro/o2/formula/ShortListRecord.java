/*
 * Stores a count byte followed by count little-endian shorts. byteSize, writeTo and readFrom all
 * use that layout, and byteSize gives 1 + 2*count, so three values take 7 bytes.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

class ShortListRecord extends BaseValue {
	
	public byte count = 0;
	public short[] values = null;

	public ShortListRecord() {
		count = 0;
		values = null;
	}

	public char byteSize() {
		char rc_var = 0;
		rc_var += 1;
		rc_var += count * 2;
		return rc_var;
	}

	public int writeTo(byte[] buffer, int offset) {
		buffer[offset] = count;
		offset++;
		if (count > 0) {
			for (int index = 0; index < count; index++) {
				buffer[offset] = (byte) (values[index] & 0xff);
				// Each short is written low byte first, so 0x1234 becomes bytes 0x34, 0x12.
				buffer[offset + 1] = (byte) ((values[index] & 0xff00) >>> 8);
				offset += 2;
			}
		}
		return offset;
	}

	public boolean readFrom(byte[] data, ByteBuf position, int availableBytes) {
		boolean rc_var = false;
		count = data[position.getPosition()];
		// Masking with 0xff turns a negative byte into a value from 128 to 255, which fails the
		// limit of 64. count*2+1 bytes must also be available, such as 9 for count 4.
		if ((count & 0xff) <= 64 && count * 2 + 1 <= availableBytes) {
			if (position != null) {
				position.setPosition(position.getPosition() + 1);
			}
			if (count > 0) {
				values = new short[count];
				for (int index = 0; index < count; index++) {
					short value = (short) ((data[position.getPosition()] & 0xff) + ((data[position.getPosition() + 1] & 0xff) << 8));
					if (position != null) {
						position.setPosition(position.getPosition() + 2);
					}
					values[index] = value;
				}
			}
			rc_var = true;
		}
		return rc_var;
	}

	@Override
	public void release() {
		values = null;
	}

}
