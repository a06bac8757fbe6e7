package com.valroro.o2.formula;

class DefaultRecordBase extends CStringAtom {
	public DefaultRecordBase() {
		super((byte) 0, '\u0002');
	}
}
