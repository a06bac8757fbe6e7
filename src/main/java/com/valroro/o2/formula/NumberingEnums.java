package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with AnimationTypes, DrawingEnums are
 * inherited from there, so each family stays one type.
 */
public interface NumberingEnums extends AnimationTypes, DrawingEnums {
}
