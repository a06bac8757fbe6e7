package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** A place in the text: offset characters into run (ordered by TextRunPositionComparator). */
class TextRunPosition extends BaseValue {
	public TextRun2 run = null;
	public int offset = 0;

	public TextRunPosition(TextRun2 run, int offset) {
		this.run = run;
		this.offset = offset;
	}
}
