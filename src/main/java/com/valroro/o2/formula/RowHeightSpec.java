package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.MutableString;

/**
 * The height of a table row as its "w:trPr/w:trHeight" gives it: the value (w:val, in twips) and
 * the rule (w:hRule: "exact", "atLeast" or "auto"; atLeast when the attribute is missing).
 */
class RowHeightSpec {

	public int twips = 0;
	public StyleEnums.LineRule rule = StyleEnums.LineRule._dlrt_atleast;

	/** The spec of trHeight; null when the row has no trHeight. */
	public static RowHeightSpec read(Element trHeight) {
		if (trHeight == null) {
			return null;
		}
		RowHeightSpec spec = new RowHeightSpec();
		MutableString val = trHeight.getAttributeValue("w:val");
		spec.twips = val != null ? val.toInt() : 0;
		MutableString hRule = trHeight.getAttributeValue("w:hRule");
		if (hRule != null) {
			String text = hRule.toString();
			if (text.equals("exact")) {
				spec.rule = StyleEnums.LineRule._dlrt_exact;
			} else if (text.equals("auto")) {
				spec.rule = StyleEnums.LineRule._dlrt_auto;
			}
		}
		return spec;
	}

	public StyleEnums.LineRule getRule() {
		return rule;
	}

	/** The height in inches (1440 twips each), like the other lengths the converter hands on. */
	public double getValue() {
		return twips / 1440.0;
	}
}
