package com.valroro.o2.formula.codec;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface StringOptions extends com.valroro.datetime.Constants {
}
