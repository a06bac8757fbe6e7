/*
 * Orders TextRunPosition values by absolute position, the run's start plus its offset. Example:
 * start 10 with offset 3 (13) sorts after start 12 with offset 0 (12). Equal positions compare as
 * 0, even in different runs.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ModelComparator;
import com.valroro.text.BaseValue;

class TextRunPositionComparator extends ModelComparator {
	@Override
	public int compare(BaseValue a, BaseValue b) {
		int result = 0;
		TextRunPosition n1 = (TextRunPosition) a;
		TextRunPosition n2 = (TextRunPosition) b;

		int thisTargetIdx = n1.run.getStart() + n1.offset;
		int otherTargetIdx = n2.run.getStart() + n2.offset;

		if (thisTargetIdx < otherTargetIdx) {
			result = -1;
		} else if (thisTargetIdx > otherTargetIdx) {
			result = 1;
		}

		return result;
	}
}
