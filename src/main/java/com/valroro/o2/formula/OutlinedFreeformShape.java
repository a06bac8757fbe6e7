package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * A custom-geometry shape whose shape properties carry their own outline (a:ln); its geometry is
 * built as a FreeformShape's.
 */
public class OutlinedFreeformShape extends FreeformShape {
	public OutlinedFreeformShape(BaseValue owner, MutableString geometry) {
		super(owner, geometry);
	}
}
