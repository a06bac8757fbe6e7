package com.valroro.o2.formula.datetime;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface DrawingEnums extends com.valroro.datetime.Constants {
	enum PlaceholderType {
		_etat_top
	}
}
