package com.valroro.o2.formula;

import com.valroro.datetime.ParseNode;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;

/**
 * Text helpers of the formula engine. parseDoubleInto reads a plain decimal number, as cell text
 * and function arguments are read once currency signs, percent signs and parentheses are stripped
 * (FormulaCell3.setValue). resolveText reads a sheet name from its parse node.
 */
class ElementUtil {

	/**
	 * True when the whole text, spaces around it aside, is a decimal number such as "12", "-0.5",
	 * ".5" or "1.5E3"; the value then goes to result. Anything else (null, empty, "1,000", "NaN",
	 * "0x10", "1d") returns false and leaves result as it was.
	 */
	static boolean parseDoubleInto(MutableString text, MutableDouble result) {
		if (text == null) {
			return false;
		}
		String s = text.toString().trim();
		if (!s.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
			return false;
		}
		if (result != null) {
			result.set(Double.parseDouble(s));
		}
		return true;
	}

	/**
	 * The text of node within source, as a sheet name: a quoted name ('My Sheet') loses its quotes
	 * and each doubled quote inside it becomes one ('Bob''s' gives Bob's). Unquoted text is
	 * returned as it stands.
	 */
	static MutableString resolveText(ParseNode node, MutableString source) {
		MutableString text = node.extractText(source);
		String s = text != null ? text.toString() : null;
		if (s != null && s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
			text.release();
			text = new MutableString(s.substring(1, s.length() - 1).replace("''", "'"));
		}
		return text;
	}
}
