package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.text.NodeList;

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
    /** The y values of a scatter or bubble series (c:yVal). */
    public NumericDataRefs dataRefs = null;
    /** The formats of single data points (c:dPt), as DataPoint in document order. */
    public NodeList entries = ArchiveCodec.getDefaultState();
    public ErrorBars errorBars = null;
    public TrendlineElement trendline = null;
    public SmoothElement smooth = null;

    public SeriesBase(Element element) {
        super(element);
    }
}
