/*
 * Declares one nested enum type holding a single constant.
 */
package com.valroro.o2.formula.drawing;

/**
 * Enum container.
 */
public interface EffectEnums {
	/**
	 * A one-constant enum; this file declares nothing else.
	 */
	enum ShadowType {
		_ss_outer
	}
}
