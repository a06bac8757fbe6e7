package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface HitTest {
	enum AdjustorType {
		_ht_adjustor
	}
}
