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
    /** The x values of a scatter or bubble series (c:xVal): numbers or texts, like c:cat. */
    public SeriesDataRefs xValues = null;
    /** The bubble sizes of a bubble series (c:bubbleSize). */
    public NumericDataSource bubbleSizes = null;
    /** The formats of single data points (c:dPt), as DataPoint in document order. */
    public NodeList entries = ArchiveCodec.getDefaultState();
    public ErrorBars errorBars = null;
    public TrendlineElement trendline = null;
    public SmoothElement smooth = null;
    /** The marker of a line, scatter or radar series (c:marker); null when absent. */
    public MarkerElement2 marker = null;
    /** The series' own data labels (c:dLbls), which win over the chart group's; null when absent. */
    public DataLabels dataLabels = null;
    /** How far the slices of a pie series are pulled out, in percent of the radius (c:explosion). */
    public IntValueElement explosion = null;

    public SeriesBase(Element element) {
        super(element);
    }
}
