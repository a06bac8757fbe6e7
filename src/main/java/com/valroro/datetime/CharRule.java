package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.MutableString;

/**
 * Matches a single character equal to expected. On failure the reader position is restored, so a
 * failed match consumes nothing.
 */
class CharRule extends FormulaNode {

	public char expected = '\0';

	public CharRule(MutableString name, char expected) {
		super(name);
		this.expected = expected;
	}

	@Override
	public boolean matchesCell(FormulaExpression holder) {
		boolean _bool_is_match = false;
		InputReader reader = holder.sheetRef;
		/* code block to check the next char and save the position */
		int _int_pos = reader.getPosition();
		char c = '\0';
		if (holder.shared) {
			c = reader.readSkippingSpace();
		} else {
			c = reader.readChar();
		}
		if (c == expected) {
			_bool_is_match = true;
		}
		/* code block to update the expression holder */
		if (_bool_is_match) {
			holder.rootToken.end = reader.getPosition();
			// start is end minus 1, so the token spans only the matched character.
			holder.rootToken.start = holder.rootToken.end - 1;
			holder.rootToken.matchedChar = c;
		} else {
			/* restore the position */
			reader.setPosition(_int_pos);
		}
		return _bool_is_match;
	}

}
