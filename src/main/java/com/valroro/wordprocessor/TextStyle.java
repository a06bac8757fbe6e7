/*
 * Three fixed style markers, each keyed by a character, that test whether a CharacterProps has
 * bold, italic or underline set and return a display name.
 */
package com.valroro.wordprocessor;

import com.valroro.o2.formula.AnimationTypes;
import com.valroro.o2.formula.CharacterProps;

public class TextStyle {
	public static TextStyle BOLD = new TextStyle('b');
	public static TextStyle ITALIC = new TextStyle('i');
	public static TextStyle UNDERLINE = new TextStyle('u');

	private char code;

	private TextStyle(char code) {
		this.code = code;
	}

	public boolean appliesTo(CharacterProps charstyle) {
		boolean mResult = false;
		// Null props or an unknown code yield false; underline counts as set for any type other
		// than _dus_none.
		if (charstyle != null) {
			switch (code) {
			case 'b':
				mResult = charstyle.isBold();
				break;
			case 'i':
				mResult = charstyle.isItalic();
				break;
			case 'u':
				mResult = charstyle.getUnderlineType() != AnimationTypes.UnderlineStyle._dus_none;
				break;
			default:
				break;
			}
		}
		return mResult;
	}

	@Override
	public String toString() {
		switch (code) {
		case 'b':
			return "Bold";
		case 'i':
			return "Italic";
		case 'u':
			return "Underline";
		default:
			return "?";
		}
	}

}
