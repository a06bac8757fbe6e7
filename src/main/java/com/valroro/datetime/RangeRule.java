package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.MutableString;

/**
 * Matches one character between min and max, both ends inclusive. The range '0' to '9' covers ten
 * digits, and a min above max matches nothing.
 */
class RangeRule extends FormulaNode {

	public char min = '\0';
	public char max = '\0';
	public boolean backward = false;

	public RangeRule(MutableString name, char min, char max, boolean backward) {
		super(name);
		this.min = min;
		this.max = max;
		this.backward = backward;
	}

	@Override
	public boolean matchesCell(FormulaExpression holder) {
		boolean _bool_is_match = false;
		InputReader reader = holder.sheetRef;
		/* code block to check the next char and save the position */
		int _int_pos = reader.getPosition();
		char c = '\0';
		if (backward) {
			c = reader.readSkippingSpace();
		} else {
			c = reader.readChar();
		}
		if ((c >= min) && (c <= max)) {
			_bool_is_match = true;
		}
		/* code block to update the expression holder */
		if (_bool_is_match) {
			holder.rootToken.end = reader.getPosition();
			holder.rootToken.start = holder.rootToken.end - 1;
			holder.rootToken.matchedChar = c;
		} else {
			/* restore the position */
			reader.setPosition(_int_pos);
		}
		return _bool_is_match;
	}

}
