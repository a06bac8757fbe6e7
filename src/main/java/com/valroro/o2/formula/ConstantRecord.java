package com.valroro.o2.formula;

/**
 * Passes the fixed values 0 and 0x10 to CStringAtom and adds no behaviour.
 */
class ConstantRecord extends CStringAtom {

	public ConstantRecord() {
		super((byte) 0, (char) 0x10);
	}
}
