package com.valroro.o2.formula.util;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface BoolTypes extends com.valroro.datetime.Constants {
}
