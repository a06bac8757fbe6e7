package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * A "w:fldSimple": the field instruction and the runs of its result text.
 */
class SimpleField extends RunContainer {

	public MutableString instruction = null;

	public SimpleField(StyleEntry owner) {
		super(owner);
	}

	@Override
	public void release() {
		super.release();
		if (instruction != null) {
			instruction.dispose();
			instruction = null;
		}
	}
}
