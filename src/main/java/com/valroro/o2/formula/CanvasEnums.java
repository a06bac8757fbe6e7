package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with LineStyles are
 * inherited from there, so each family stays one type.
 */
public class CanvasEnums extends LineStyles {
}
