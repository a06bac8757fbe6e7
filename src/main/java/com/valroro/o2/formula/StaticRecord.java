/*
 * A Cell that reports a size of 6, but whose read and validate touch nothing in the stream and
 * always return true.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;

class StaticRecord extends Cell {

	public static int size() {
		return 6;
	}

	@Override
	public boolean read(ByteArrayReader xio) {
		return true;
	}

	@Override
	public boolean validate(BufferWriter xio) {
		return true;
	}

	@Override
	public void release() {}

}
