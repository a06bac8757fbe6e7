/*
 * Matches a fixed text at the reader's position character by character, case-insensitively unless
 * caseSensitive is set, optionally skipping whitespace before the first character. A match records
 * the text's span in the token's root node; any mismatch rewinds the reader.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.MutableString;

class LiteralMatcher extends FormulaNode {
	public MutableString text = null;
	public boolean caseSensitive = false;

	public LiteralMatcher(MutableString theName, MutableString theText, boolean caseSens) {
		super(theName);
		text = ArchiveCodec.copyOrDefault(theText, false, Constants.TriState._invalid_bool);
		caseSensitive = caseSens;
	}

	@Override
	public boolean matchesCell(FormulaExpression outToken) {
		InputReader reader = outToken.sheetRef;
		boolean allowLeadingSpace = outToken.shared;
		int startPos = reader.getPosition(); /* save startPos position */
		final int length = ArchiveCodec.lengthOf(text);
		boolean result = true;
		// Stops at the first mismatch; an empty text matches at once with an empty span and
		// consumes nothing.
		for (int i = 0; result && i < length; i++) {
			char matchChar = ArchiveCodec.charAt2(text, i);
			char nextChar;
			if (i == 0 && allowLeadingSpace) { /* only the first character can be preceded by whitespace */
				nextChar = reader.readSkippingSpace();
			} else {
				nextChar = reader.readChar();
			}
			if (caseSensitive) {
				result = (matchChar == nextChar);
			} else {
				// Both characters are uppercased, so 'a' matches 'A'; '\0' from end of input
				// matches no usual text character.
				result = (Character.toUpperCase(matchChar) == Character.toUpperCase(nextChar));
			}
		}
		if (result) { /* success: set result range */
			outToken.rootToken.end = reader.getPosition();
			// start is end minus the text length, so whitespace skipped before the first character
			// lies outside the span.
			outToken.rootToken.start = outToken.rootToken.end - length;
		} else { /* fail, reset position */
			reader.setPosition(startPos);
		}
		return result;
	}

	@Override
	public void releaseChildren() {
		if (text != null) {
			text.release();
			text = null;
		}
	}
}
