package com.valroro.o2.formula;

import com.valroro.text.MutableString;

/**
 * Shading pattern names as written in val attributes ("clear", "solid", "pct25", ...).
 */
class CustomShapes {

	/**
	 * Empty or unrecognised text gives _dspt_clear, the same result as an explicit "clear".
	 */
	public static AnimationTypes.ValueKind parseValueKind(MutableString text) {
		if (text != null) {
			String name = "_dspt_" + text.toString();
			for (AnimationTypes.ValueKind kind : AnimationTypes.ValueKind.values()) {
				if (kind.name().equals(name)) {
					return kind;
				}
			}
		}
		return AnimationTypes.ValueKind._dspt_clear;
	}
}
