package com.valroro.o2.formula.support;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface ParserConstants extends com.valroro.datetime.Constants {
}
