/*
 * Declares SplitType, a two-value enum inside an enum container.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface FillEnums {
	enum SplitType {
		_st_pos,
		_st_auto
	}
}
