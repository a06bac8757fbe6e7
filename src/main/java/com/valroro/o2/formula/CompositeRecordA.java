/*
 * Parses a DualShortListRecord and then a PropertyList from one byte array, starting at offset 0.
 * Both share a single ByteBuf cursor, so the body begins where the header stopped and gets
 * availableBytes minus what the header consumed. A failed header skips the body and returns false.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

class CompositeRecordA extends BaseValue {

	public DualShortListRecord header = null;
	public PropertyList body = null;

	public CompositeRecordA() {
		header = new DualShortListRecord();
		body = new PropertyList();
	}

	public boolean readFrom(byte[] data, int availableBytes) {
		ByteBuf position = new ByteBuf(0);
		boolean rc_var = true;
		rc_var = rc_var && header.readFrom(data, position, availableBytes);
		rc_var = rc_var && body.readFrom(data, position, availableBytes - position.getPosition());
		return rc_var;
	}

	@Override
	public void release() {
		if (header != null) {
			header.dispose();
			header = null;
		}
		if (body != null) {
			body.dispose();
			body = null;
		}
	}

}
