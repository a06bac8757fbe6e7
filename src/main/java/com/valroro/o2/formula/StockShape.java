package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The root shape of a stock chart group (c:stockChart); SeriesRenderer draws the high-low lines
 * between its series.
 */
public class StockShape extends ShapeRoot {
    public boolean firstVariant;
    public boolean secondVariant;

    public StockShape(BaseValue parent) {
        super(parent);
    }
}
