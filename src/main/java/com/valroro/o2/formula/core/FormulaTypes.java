package com.valroro.o2.formula.core;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface FormulaTypes extends com.valroro.datetime.Constants {
}
