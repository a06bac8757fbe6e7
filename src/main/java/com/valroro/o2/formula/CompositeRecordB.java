/*
 * Holds a ShortListRecord followed by a PropertyList and moves them to and from one byte array in
 * that order, starting at offset 0. readFrom shares one ByteBuf cursor, so the tail sees only the
 * bytes left after the head.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.ByteBuf;

class CompositeRecordB extends BaseValue {

	public ShortListRecord head = null;
	public PropertyList tail = null;

	public CompositeRecordB() {
		head = new ShortListRecord();
		tail = new PropertyList();
	}

	/**
	 * Sums the two parts' byteSize values into a char.
	 */
	public char size() {
		char rc_var = 0;
		rc_var += head.byteSize();
		rc_var += tail.byteSize();
		return rc_var;
	}

	/**
	 * Each writeTo returns the offset just past its bytes, so the tail starts where the head
	 * ended. For example, a head with count 2 fills bytes 0 to 4 and the tail starts at 5. The
	 * result is always true, and the buffer must be large enough for both parts.
	 */
	public boolean writeTo(byte[] buffer) {
		boolean rc_var = true;
		int offset = 0;
		offset = head.writeTo(buffer, offset);
		offset = tail.writeTo(buffer, offset);
		return rc_var;
	}

	public boolean readFrom(byte[] data, int availableBytes) {
		ByteBuf position = new ByteBuf(0);
		boolean rc_var = true;
		rc_var = rc_var && head.readFrom(data, position, availableBytes);
		rc_var = rc_var && tail.readFrom(data, position, availableBytes - position.getPosition());
		return rc_var;
	}

	@Override
	public void release() {
		if (head != null) {
			head.dispose();
			head = null;
		}
		if (tail != null) {
			tail.dispose();
			tail = null;
		}
	}

}
