package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.NodeList;

/**
 * Base of the chart-type elements of a plot area (c:barChart, c:lineChart, c:pieChart, ...).
 * Holds the children they share; axis ids and series are kept in document order.
 */
class ChartBase extends EmptyElement {
    public NodeList axisIds = ArchiveCodec.getDefaultState();
    public NodeList series = ArchiveCodec.getDefaultState();
    /** The same list as series: some chart kinds' readers and the renderer use this name. */
    public NodeList seriesList = series;
    public DataLabels dataLabels = null;
    public DropLines dropLines = null;
    public ChartExtLst extLst = null;
    public BooleanProperty varyColors = null;
    /** The chart part's theme override, passed on to the shape built for the group. */
    public XmlDeclaration themeOverride = null;

    public ChartBase(Element element) {
        super(element);
    }
}
