package com.valroro.o2.formula;

class DefaultPlaceholderRecord extends CStringAtom {
	public DefaultPlaceholderRecord() {
		super((byte)0, '\u0002');
	}
}
