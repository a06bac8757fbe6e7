/*
 * Matches exactly one space or tab, recording its span and the character in the token's root node;
 * anything else, including end of input, rewinds the reader.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;

class WhitespaceMatcher extends FormulaNode {
	public WhitespaceMatcher() {
		super(null);
	}

	@Override
	public boolean matchesCell(FormulaExpression outToken) {
		InputReader reader = outToken.sheetRef;
		int startPos = reader.getPosition(); /* save startPos position */
		char nextChar = reader.readChar();
		boolean result = false;
		result = (nextChar == ' ') || (nextChar == '\t');
		if (result) { /* success, set found result */
			outToken.rootToken.start = startPos;
			outToken.rootToken.end = reader.getPosition();
			outToken.rootToken.matchedChar = nextChar;
		} else { /* fail, reset position */
			reader.setPosition(startPos);
		}
		return result;
	}
}
