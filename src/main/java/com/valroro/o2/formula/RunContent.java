package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;

/**
 * One content child of a run ("w:t", "w:tab", "w:br", "w:drawing", ...): its XML element and
 * the run holding it.
 */
class RunContent extends BaseValue {

	public Run run = null;
	public Element element = null;

	public RunContent(Run run) {
		this.run = run;
	}
}
