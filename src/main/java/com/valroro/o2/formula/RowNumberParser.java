/*
 * Matcher that recognises a row number at the tokenizer's current position. When shared is set,
 * leading space is skipped first. An optional "$" is accepted, then a nonzero digit and a bounded
 * run of further digits. On success the matched offsets are stored on rootToken, and on failure
 * the position is restored.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.FormulaNode;
import com.valroro.text.MutableString;

class RowNumberParser extends FormulaNode {

	public RowNumberParser(MutableString pattern) {
		super(pattern);
	}

	@Override
	public boolean matchesCell(FormulaExpression tokenizer) {
		char ch;
		boolean done;
		int savePoint = tokenizer.sheetRef.getPosition();
		if(tokenizer.shared) {
			ch = tokenizer.sheetRef.readSkippingSpace();
		} else {
			ch = tokenizer.sheetRef.readChar();
		}
		// The start offset is taken before "$" is checked, so a matched "$12" spans the "$".
		int rowStart = tokenizer.sheetRef.getPosition()-1;
		
		if(ch == '$') {
			ch = tokenizer.sheetRef.readChar();
		}
		// A leading zero is rejected, so "0" and "$07" fail.
		if(ch != '0' && Character.isDigit(ch)) {
			ch = tokenizer.sheetRef.readChar();
			// Tracing the loop, at most seven digits are consumed: the first digit, the one read
			// just above, and up to six more. For "1234567890" the match is "1234567", and for
			// "12A" it is "12".
			int agression = 6;
			while (Character.isDigit(ch) && agression > 0) {
				ch = tokenizer.sheetRef.readChar();
				agression--;
			}
			// The read that ended the run is not part of the number, so it is stepped back before
			// the end offset is taken.
			tokenizer.sheetRef.unread();
			done = true;
		} else {
			done = false;
		}
		
		if(done) {
			// start and end hold the offsets of the matched text.
			tokenizer.rootToken.start = rowStart;
			tokenizer.rootToken.end = tokenizer.sheetRef.getPosition();
		} else {
			// The position is restored so that a failed match consumes nothing and the next
			// matcher starts from the same place.
			tokenizer.sheetRef.setPosition(savePoint);
		}
		
		return done;
	}
}
