package com.valroro.o2.formula.common;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface DrawingTypes extends com.valroro.datetime.Constants {
}
