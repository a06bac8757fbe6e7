package com.valroro.o2.formula.datetime;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface CoreEnums extends com.valroro.datetime.Constants {
}
