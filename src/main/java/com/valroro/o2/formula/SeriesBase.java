package com.valroro.o2.formula;

import com.valroro.datetime.Element;

/**
 * Children common to a chart series (c:ser). Each stays null when absent.
 */
class SeriesBase extends EmptyElement {
    public SeriesDataRefs categories = null;
    public ChartExtLst extensions = null;
    public IndexElement index = null;
    public IntValue order = null;
    public ShapeProperties3 shapeProperties = null;
    public SeriesDataSource text = null;
    public NumericDataSource values = null;

    public SeriesBase(Element element) {
        super(element);
    }
}
