/*
 * Holds the nested SmartTagType enum, whose only constant is _smt_none.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface OoxmlTypes {
	enum SmartTagType {
		_smt_none
	}
}
