package com.valroro.o2.formula;

import com.valroro.datetime.AngleUtils;
import com.valroro.text.MutableString;

/**
 * Angle attributes of animation elements.
 */
class AttributeValues {

	/** An ST_Angle in 60000ths of a degree, as radians; "5400000" gives pi / 2, a missing text 0. */
	public static double parseAngle(MutableString s) {
		return AngleUtils.toRadians(AttributeUtil.toDoubleValue(s) / 60000.0);
	}
}
