package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Drawing lengths are written in EMU, 914400 to the inch.
 */
class Lengths {

	/** "91440" gives 0.1 (inches). */
	public static double parseLength(MutableString text) {
		return text.toInt() / 914400.0;
	}
}
