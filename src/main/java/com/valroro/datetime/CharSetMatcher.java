/*
 * Matches one character from a stored set of allowed characters at the reader's position,
 * optionally skipping whitespace first. On success it records the one-character span and the
 * character in the token's root ParseNode; on failure it rewinds the reader.
 */
package com.valroro.datetime;

import com.valroro.o2.formula.FormulaExpression;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class CharSetMatcher extends FormulaNode {
	public TextBuilder charSet = null;

	public CharSetMatcher(MutableString name, MutableString theChars) {
		super(name);
		if (theChars != null) {
			charSet = ArchiveCodec.makeKeyOrNull(theChars, true);
		} else {
			charSet = ArchiveCodec.newStringBuilder();
		}
	}

	public void addChar(char c) {
		// Duplicates are skipped, so adding 'a' twice leaves a single 'a' in the set.
		if (ArchiveCodec.indexOfChar((MutableString) charSet, c) == -1) {
			ArchiveCodec.appendChar(charSet, c);
		}
	}

	@Override
	public boolean matchesCell(FormulaExpression outToken) {
		InputReader reader = outToken.sheetRef;
		int startPos = reader.getPosition(); /* save startPos position */
		char nextChar;
		boolean allowLeadingSpace = outToken.shared;
		if (allowLeadingSpace) {
			nextChar = reader.readSkippingSpace();
		} else {
			nextChar = reader.readChar();
		} 
		boolean result = false;
		// readChar returns '\0' at end of input, so running out of input never matches.
		if (nextChar != '\0') {
			result = (ArchiveCodec.indexOfChar((MutableString) charSet, nextChar) != -1);
		}
		if (result) { /* success, set found result */
			outToken.rootToken.end = reader.getPosition();
			// The span covers only the last character read, so skipped whitespace is excluded:
			// reading "  5" from 0 gives start 2, end 3.
			outToken.rootToken.start = outToken.rootToken.end - 1;
			outToken.rootToken.matchedChar = nextChar;
		} else { /* fail, reset position */
			// Rewinding also undoes any whitespace skipped, so a failed attempt consumes nothing.
			reader.setPosition(startPos);
		}
		return result;
	}

	@Override
	public void releaseChildren() {
		if (charSet != null) {
			charSet.release();
			charSet = null;
		}
	}
}
