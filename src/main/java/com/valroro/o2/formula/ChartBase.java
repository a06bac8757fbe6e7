package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Base of the chart-type elements of a plot area (c:barChart, c:lineChart, c:pieChart, ...).
 */
class ChartBase extends EmptyElement {
    public ChartBase(Element element) {
        super(element);
    }
}
