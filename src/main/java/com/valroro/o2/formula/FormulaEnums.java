package com.valroro.o2.formula;

/**
 * Enum container. Nested enums it shares with CellEnums, FunctionTypes are
 * inherited from there, so each family stays one type.
 */
public interface FormulaEnums extends CellEnums, FunctionTypes {
}
