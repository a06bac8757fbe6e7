package com.valroro.o2.formula.xml;

/**
 * Enum container. Nested enums it shares with Constants are
 * inherited from there, so each family stays one type.
 */
public interface ShapeStyles extends com.valroro.datetime.Constants {
}
