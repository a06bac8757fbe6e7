/*
 * Declares the nested enum Kind, which has a single constant, _character_style_parent_character.
 */
package com.valroro.o2.formula;

/**
 * Enum container.
 */
public interface StyleRelation {
	enum Kind {
		_character_style_parent_character
	}
}
