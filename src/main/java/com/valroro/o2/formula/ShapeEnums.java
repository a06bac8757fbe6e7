package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with ShapeTypes, TextEnums are
 * inherited from there, so each family stays one type.
 */
public interface ShapeEnums extends ShapeTypes, TextEnums {
}
