package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Element;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

/**
 * The root shape of a chart group. ShapeBuilder makes one per chart group, hands it the chart space
 * and the theme override; SeriesRenderer draws the chart from its series and flags, and the views
 * (ChartGroupView, ChartBitmapView) show it as a shape of its own.
 */
public class ShapeRoot extends DiagramShape2 {
    public ChartSpace chartSpace = null;
    public XmlDeclaration themeOverride = null;
    /** The floating drawing the shape was read from (ShapeConverter's pictures and charts). */
    public DrawingProps drawing = null;
    public NodeList seriesList = ArchiveCodec.newCollection();
    /** The chart group's series, as read (c:ser). */
    public NodeList series = null;
    public NodeList seriesStyles = null;
    public NodeList children = null;
    /** An explicit title, which wins over the chart's own title. */
    public MutableString title = null;
    public boolean showTitle = false;
    public boolean autoScaled = false;
    public boolean autoScale = false;
    /** When set, the labels take the manual layout of the format's bounds. */
    public boolean autoLayout = false;
    /** Chart groups draw their value labels only when this is set. */
    public boolean labelsVisible = false;
    public boolean reverseOrder = false;
    public boolean reverseSeries = false;
    /**
     * What holds the chart (a DrawingAnchor or a PictureShape, possibly inside a ConnectorShape);
     * it picks the frame colours.
     */
    public BaseValue decoration = null;
    public SlidePart slidePart = null;
    /** The chart style (c:style 1..48), which decides the default fills. */
    public int styleIndex = 2;
    public Element sourceElement = null;
    /** The chart title's text: rich text, else the reference text, else the first series name. */
    public MutableString titleText = null;
    public ShapeTypes.ShapeKind titleStyle = null;
    public ShapeTypes.ShapeKind layoutMode = null;
    /** What the series values are read from (a SheetHolder for a chart inside a sheet). */
    public BaseValue source = null;
    /** The data points (ChartSeriesPoint) by index, made as getPoint asks for them. */
    public NodeList points = ArchiveCodec.newCollection();
    /** Set from the chart space's shape properties when they have a fill. */
    public boolean hasFill = false;
    public int fillColor = 0;

    public ShapeRoot(BaseValue parent) {
        super(parent);
    }

    /** The drawing state of the series with this index; missing series up to it are added. */
    public CompositeNode getSeries(int index) {
        while (ArchiveCodec.countItems(seriesList) <= index) {
            ArchiveCodec.appendItem(seriesList, new CompositeNode(), false);
        }
        return (CompositeNode) ArchiveCodec.itemAt(seriesList, index);
    }

    /** The data point with this index; missing points up to it are added empty. */
    public ChartSeriesPoint getPoint(int index) {
        while (ArchiveCodec.countItems(points) <= index) {
            ArchiveCodec.appendItem(points, new ChartSeriesPoint(), false);
        }
        return (ChartSeriesPoint) ArchiveCodec.itemAt(points, index);
    }
}
