package com.valroro.o2.formula;

/**
 * Enum container. Its nested enums and setters are ChartStockSeries's, inherited from there, so
 * each family stays one type.
 */
public interface DrawingLayout extends ChartStockSeries {
}
