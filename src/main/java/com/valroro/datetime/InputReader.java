/*
 * Cursor over a MutableString that yields one character per read, returns '\0' past the end and
 * remembers hitting the end until the position is set again.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class InputReader extends BaseValue {
	public MutableString source = null;
	public int position = 0;
	public boolean atEnd = false;

	public InputReader(MutableString theSource) {
		source = theSource;
		position = 0;
		atEnd = false;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int newPos) {
		position = newPos;
		atEnd = false;
	}

	public char readChar() {
		char result = '\0';
		if (position < ArchiveCodec.lengthOf(source)) {
			result = ArchiveCodec.charAt2(source, position++);
		} else {
			atEnd = true;
		}
		return result;
	}

	public char readSkippingSpace() {
		char nextChar = readChar();
		// Skips tab through carriage return, space, en space and em space; '\0' at end stops the
		// loop.
		while ((nextChar >= '\t' && nextChar <= '\r')
				|| nextChar == ' '
				|| nextChar == '\u2002'
				|| nextChar == '\u2003') {
			nextChar = readChar();
		}
		return nextChar;
	}

	public void unread() {
		// A read past the end did not advance the position, so stepping back is skipped then.
		if (!atEnd) {
			position--;
		}
	}

	public boolean isAtEnd() {
		return atEnd;
	}
}
