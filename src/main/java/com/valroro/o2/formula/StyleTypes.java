package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellTypes, FunctionEnums are
 * inherited from there, so each family stays one type.
 */
public interface StyleTypes extends CellTypes, FunctionEnums {
}
