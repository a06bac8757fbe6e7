/*
 * An entry table that adds nothing beyond an empty release.
 */
package com.valroro.o2.formula;

class NoOpCodec extends EntryTable {

	public NoOpCodec() {
		;
	}

	@Override
	public void release() {
		;
	}
}
