package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;

public class SeriesRenderer extends BaseValue
{
    /** Set once the preparation pass of {@link #paint} has run. */
    public NodeList items = null;

    public Geometry.Rect2 bounds = null;

    public float originX = 0.0f;

    /** Scale passed to {@link #beginPaint}, also used as stroke width. */
    public float scale = 0.0f;

    public float depth = 0.0f;

    public float offsetX = 0.0f;

    public float minValue = 0.0f;

    /** One slot per series item while painting. */
    public float[] values = null;

    /**
     * Bounds the row index into the stacked values in drawRow.
     */
    public int rowCount = 0;

    public int columnCount = 0;

    public boolean stacked = false;

    public boolean cumulative = false;

    public boolean reversed = false;

    public boolean reversed2 = false;

    public boolean mirrored = false;

    public Geometry.Rect2 plotRect = null;

    /** 1 when the decoration is a DrawingAnchor, 2 when it is a PictureShape. */
    public int colorMode = 0;

    public NodeList legendNode = null;

    public NodeList maxBuffer = null;

    /** Rotation in radians. */
    public float angle = 0.0f;

    /** Elevation in radians. */
    public float elevation = 0.0f;

    public boolean flipped = false;

    public Geometry.Rect2 area = null;

    /**
     * Set by beginPaint from computeFrustum and cleared once painting ends.
     */
    public Vector3[] corners = null;

    /**
     * Set by beginPaint: 0.5 for ToggleShape roots, 0.2 otherwise.
     */
    public float capSize = 0.0f;

    /**
     * Draws the given series items. The first call runs a preparation pass over
     * the items; every call then sets up the camera and draws each item.
     */
    public void paint(ShapeRoot root, NodeList nodes, Geometry.Graphics graphics)
    {
        graphics.setLineJoin(LineStyles.LineJoin._o2canvas_lj_bevel);
        graphics.setLineCap(LineStyles.LineCap._o2canvas_lc_butt);

        NodeList stops = null;
        if (root != null) {
            ChartSpace space = root.chartSpace;
            if (space != null) {
                SeriesInfo info = space.seriesInfo;
                if (info != null) {
                    BrushStyle series = info.seriesBrush;
                    if (series != null) {
                        stops = series.stops;
                    }
                }
            }
        }

        // The preparation pass runs only while items is null, so only on the first call. It
        // prepares and draws every item once, with the underlay where applicable, before the
        // camera is set up.
        if (items == null) {
            items = ArchiveCodec.newList();
            final int count = ArchiveCodec.countItems((ArrayValue) nodes);

            for (int i = 0; i < count; i++) {
                ChartBase category = (ChartBase) ArchiveCodec.getItem(nodes, i);
                // Non-SeriesChart items get the overlay when the brush has more than two stops, or
                // when it has exactly two and this is the first item. With two stops only item 0
                // qualifies; with three, every such item does.
                boolean withOverlay = !(category instanceof SeriesChart) &&
                    ((i == 0 && ArchiveCodec.countItems((ArrayValue) stops) == 2) ||
                     ArchiveCodec.countItems((ArrayValue) stops) > 2);

                prepareSeries(graphics, root, category, i, true);
                if (withOverlay) {
                    drawUnderlay(graphics, plotRect, root, category, scale);
                }
                drawElement(root, category, i, graphics);
            }
        }

        boolean postProcess = !(root instanceof SurfaceChart);
        boolean ortho = root.autoScaled || root instanceof SurfaceChart;

        // The camera sits at depth 0.5 for bar charts and at 0 otherwise.
        Vector3 camPos = createVec3(0.5f, 0.5f,
            (float) (root instanceof BarChart ? 0.5 : 0.0));

        boolean flag = root != null ? root.autoScaled : false;
        boolean is3D = root instanceof SurfaceChart;

        Vector3[] clipRange = new Vector3[2];

        if (is3D) {
            clipRange[0] = createVec3(0f, 0f, 0f);
            clipRange[1] = createVec3(1f, 1f, 1f);
        } else if (root instanceof BarChart && !(root instanceof BarChartVariant)) {
            boolean hasSource = root != null && root.layout != null && root.layout.overlay != null
                && root.layout.overlay.source != null;

            float l = plotRect.getLeft();
            float t = plotRect.getTop();
            float w = plotRect.getWidth();
            float h = plotRect.getHeight();
            float cx = (float) (l + 0.5 * w);
            float cy = (float) (t + 0.5 * h);
            float s = MathUtil.minOf(w, h);
            // The plot becomes a centred square whose side is the shorter edge, shrunk to 80% when
            // there is no overlay source and the chart is not auto-scaled. A 400x300 rect at (0,0)
            // becomes 240x240 at (80,30), still centred at (200,150).
            float factor = (!hasSource && !flag) ? 0.80f : 1.0f;
            s *= factor;

            plotRect = new Geometry.Rect2(cx - 0.5f * s, cy - 0.5f * s, s, s);
        } else {
            // The depth range runs from -capSize/2 to capSize. With the default capSize of 0.2
            // that is -0.1 to 0.2.
            clipRange[0] = createVec3(0f, 0f, -0.5f * capSize);
            clipRange[1] = createVec3(1f, 1f, capSize);
        }

        setupCamera(graphics, camPos, ortho, postProcess);

        int total = ArchiveCodec.countItems((ArrayValue) nodes);
        for (int i = 0; i < total; i++) {
            ChartBase category = (ChartBase) ArchiveCodec.getItem(nodes, i);
            boolean withOverlay = !(category instanceof SeriesChart) &&
                ((i == 0 && ArchiveCodec.countItems((ArrayValue) stops) == 2) ||
                 ArchiveCodec.countItems((ArrayValue) stops) > 2);

            prepareSeries(graphics, root, category, i, true);
            drawDecoration(root, category, graphics);
            drawSeries(graphics, plotRect, root, category);
            layoutLabels(root, category, graphics, plotRect, scale);

            if (withOverlay) {
                drawOverlay(graphics, plotRect, root, category, scale);
                drawOverlayDetails(graphics, plotRect, root, category, scale);
            }
        }
    }

    /**
     * Computes the view angles and bounds for the chart and paints it.
     */
    public void beginPaint(ShapeRoot root, Geometry.Graphics gfx, float scale)
    {
        this.scale = scale;

        gfx.setStrokeWidth(scale);

        Geometry.Rect2 clip = getBounds();

        NodeList clonedItems = getSeriesItems(root);
        legendNode = ArchiveCodec.newList();
        maxBuffer = ArchiveCodec.newList();

        prepareItems(root, clonedItems);

        values = new float[ArchiveCodec.countItems((ArrayValue) clonedItems)];

        SeriesInfo info = null;
        ChartSpace cs = root.chartSpace;
        if (cs != null) {
            info = cs.seriesInfo;
        }

        SeriesLayout layout = info != null ? info.layout : null;
        LabelFlags labels = layout != null ? layout.labelFlags : null;
        boolean flag = labels != null ? labels.enabled : false;
        SizeValue sizeVal = layout != null ? layout.sizeValue : null;
        RotationValue r1 = layout != null ? layout.rotation : null;
        SecondRotation r2 = layout != null ? layout.secondRotation : null;
        int size = sizeVal != null ? sizeVal.size : 0;
        int deg1 = r1 != null ? r1.degrees : 0;
        int deg2 = r2 != null ? r2.degrees : 0;
        boolean auto = root != null ? root.autoScaled : false;
        // Size is scaled by 1/200, so a size of 100 gives a radius of 0.5.
        float radius = size / 200.0f;
        // For an auto-scaled BarChart the angle is (2 - deg2) degrees; deg2 = 30 gives -28
        // degrees, about -0.489 rad. Otherwise it is deg2 converted to radians.
        angle = (float) (root instanceof BarChart && auto
            ? 3.14159265358979 * (2.0f - deg2) / 180.0
            : (float) deg2 * 3.14159265358979 / 180.0);
        // An auto-scaled BarChart adds 180 degrees: deg1 = 20 gives 200 degrees, about 3.49 rad.
        elevation = (float) (root instanceof BarChart && auto
            ? (float) (deg1 + 180) * 3.14159265358979 / 180.0
            : (float) deg1 * 3.14159265358979 / 180.0);

        // Fixed views override the layout angles unless auto-scaled. A SurfaceChart gets 2*pi and
        // pi/2, and a BarChart (not a variant) gets 0 and -pi/2.
        if (root instanceof SurfaceChart && !auto) {
            angle = 6.2831855f;
            elevation = 1.5707964f;
        } else if (root instanceof BarChart && !(root instanceof BarChartVariant)) {
            if(!auto) {
                angle = 0f;
                elevation = -1.5707964f;
            }
        }

        flipped = false;
        capSize = (float) (root instanceof ToggleShape ? 0.5 : 0.2);

        Vector3[] clipRange = new Vector3[2];

        if (root instanceof SurfaceChart) {
            clipRange[0] = createVec3(0f, 0f, 0f);
            clipRange[1] = createVec3(1f, 1f, 1f);
        }
        else if (root instanceof BarChart) {
            boolean hasSource = root != null && root.layout != null && root.layout.overlay != null
                && root.layout.overlay.source != null;

            // plotRect must already be set here, since this branch reads it.
            float l = plotRect.getLeft();
            float t = plotRect.getTop();
            float w = plotRect.getWidth();
            float h = plotRect.getHeight();
            float cx = (float) (l + 0.5 * w);
            float cy = (float) (t + 0.5 * h);
            float s = MathUtil.minOf(w, h);
            // The same squaring as in paint, but here BarChartVariant roots are squared too.
            float factor = (!hasSource && !auto) ? 0.80f : 1.0f;
            s *= factor;

            plotRect = new Geometry.Rect2(cx - 0.5f * s, cy - 0.5f * s, s, s);
            // BarChart roots pass no clip range to computeBounds.
            clipRange = null;
        } else {
            clipRange[0] = createVec3(0f, 0f, -0.5f * capSize);
            clipRange[1] = createVec3(1f, 1f, capSize);
        }

        Vector3 camPos = createVec3(0.5f, 0.5f,
            (float) (root instanceof BarChart ? 0.5 : 0.0));

        corners = computeFrustum(camPos, radius, flag);
        area = computeBounds(clipRange, corners);

        // Layer order matters: the underlay and frame go first, then the series, then the title
        // bars and foreground paint over them.
        paintUnderlay(clonedItems, root, gfx, clip);
        drawFrame(root, gfx, clip);

        paint(root, clonedItems, gfx);

        if (root.showTitle) {
            drawGroupedBars(gfx, clip, root, this.scale);
        }

        drawForeground(gfx, clip, root, scale);
        endPaint();

        // The per-paint buffers exist only during this call; after it, values, corners, legendNode
        // and maxBuffer are null.
        values = null;
        corners = null;
        ArchiveCodec.clear(legendNode);
        if (legendNode != null) {
            legendNode.release();
            legendNode = null;
        }
        ArchiveCodec.clear(maxBuffer);
        if (maxBuffer != null) {
            maxBuffer.release();
            maxBuffer = null;
        }
    }

    /**
     * Fills or outlines the clip rectangle and fills the plot area with the series brush color.
     */
    public void drawFrame(ShapeRoot root, Geometry.Graphics gfx, Geometry.Rect2 clip)
    {
        BaseValue deco = root.decoration;
        if (deco != null) {
            if (deco instanceof ConnectorShape) {
                deco = ((ConnectorShape) deco).decoration;
            }
            // The decoration is unwrapped from a ConnectorShape one level only. colorMode keeps
            // its previous value when the decoration is neither type.
            if (deco instanceof DrawingAnchor) colorMode = 1;
            if (deco instanceof PictureShape) colorMode = 2;
        }

        int defaultColor = colorMode == 1 ? 0xFFFFFFFF : 0xFFFFFF00;

        float left = clip.getLeft();
        float top = clip.getTop();
        float right = clip.getWidth() + left;
        float bottom = clip.getHeight() + top;

        // The save/restore pair makes sure the 1.0 stroke width used for the outline does not
        // replace the scale width set in beginPaint.
        gfx.save();
        Geometry.Path2 path = gfx.getPath();
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);

        ChartLineFormat lineFormat = getLineFormat(root.chartSpace, root, defaultColor);

        // Flag 1 fills with lowLimit, and flags 0 and 2 fill with a bottom-to-top gradient. Any
        // other flag strokes a 1-pixel outline, unless highLimit equals 0xFFFFFF00.
        if (lineFormat.flags == 1) {
            gfx.setFillColor(lineFormat.lowLimit);
            gfx.fillPath(path);
        } else if (lineFormat.flags == 2 || lineFormat.flags == 0) {
            gfx.setGradient(createGradientFill(gfx, lineFormat.palette, 1.0f),
                new Geometry.Point2(0.0f, bottom),
                new Geometry.Point2(0.0f, top));
            gfx.fillPath(path);
            gfx.clearGradient();
        } else if(lineFormat.highLimit != 0xFFFFFF00){
            int lc = lineFormat.highLimit;
            gfx.setStrokeColor(lc);
            gfx.setStrokeWidth(1.0f);
            gfx.strokePath(path);
        }

        gfx.restore();

        SeriesInfo series;
        if (root != null) {
            ChartSpace cs1 = root.chartSpace;
            if (cs1 != null) {
                series = cs1.seriesInfo;
            } else
                series = null;
        } else
            series = null;

        ChartLineFormat wallFormat = getBrushFormat(series != null ? series.seriesBrush : null, root, 0xFFFFFF00);

        if (wallFormat != null) {
            int wallColor = wallFormat.lowLimit;

            gfx.save();
            gfx.setFillColor(wallColor);
            gfx.drawRect(plotRect, LineStyles.PatternDrawMode._o2canvas_pdm_fill);
            gfx.restore();

            if (wallFormat != null) wallFormat.release();
        }

        if (lineFormat != null) lineFormat.release();
    }

    /**
     * Draws the cells of a value series row by row, honouring the stacked,
     * cumulative and reversed layouts.
     */
    public void drawRow(ShapeRoot root, ValueSeries valueSeries, int seriesIndex)
    {
        NodeList seriesList = root.seriesList;
        NodeList entries = valueSeries.entries;
        boolean single;
        if (ArchiveCodec.countItems((ArrayValue) seriesList) == 1
                && ArchiveCodec.countItems((ArrayValue) entries) == 1) {
            single = true;
        } else {
            single = false;
        }
        float[][] stackedValues = computeStackedValues(valueSeries);
        float[] columnOffsets = computeColumnOffsets(valueSeries);
        float[] columnWidths = computeColumnWidths(valueSeries);
        ColorPalette palette = createPalette(root);
        int entryCount = ArchiveCodec.countItems((ArrayValue) entries);
        for (int i = 0; i < entryCount; i++) {
            SeriesEntry entry = (SeriesEntry) ArchiveCodec.getItem(entries, i);
            if (entry != null) {
                int row;
                // When reversed2 or mirrored is set, rows are taken from the end: with rowCount 4,
                // entry 0 uses row 3.
                if (!reversed2 && !mirrored) {
                    row = i;
                } else {
                    row = rowCount - 1 - i;
                }
                float[] rowValues = new float[columnCount];
                NodeList cells;
                if (entry != null) {
                    cells = entry.cells;
                } else {
                    cells = null;
                }
                for (int col = 0; col < columnCount; col++) {
                    rowValues[col] = stackedValues[row][col];
                }
                if (rowValues != null) {
                    // The entry's own order index picks the color when present; otherwise the row
                    // does.
                    int color = getSeriesColor(entry.order == null ? row : entry.order.index, palette, valueSeries);
                    // Maps a cell's position to its 1-based slot in the cell list.
                    int[] cellSlots = new int[columnCount];
                    int found = 0;
                    for (int col = 0; col < columnCount; col++) {
                        DataCell cell = (DataCell) ArchiveCodec.itemAt((ArrayValue) cells, col);
                        CellPosition position;
                        if (cell != null) {
                            position = cell.position;
                        } else {
                            position = null;
                        }
                        if (position != null) {
                            found++;
                            cellSlots[position.index] = found;
                        }
                    }
                    for (int col = 0; col < columnCount; col++) {
                        float value = (float) getPointValue(entry, col);
                        // Values equal to this constant produce no cell.
                        if (value != 2.1474836E09F) {
                            float top;
                            // A plain or single-entry series spans from 0 to the value. When
                            // stacked or cumulative, it spans from the running total minus the
                            // value up to the total: a value of 3 over a total of 7 gives base 4
                            // and top 7.
                            if (!cumulative && !stacked || single) {
                                top = value;
                            } else {
                                top = rowValues[col];
                            }
                            float base = !cumulative && !stacked || single ? 0.0F : top - value;
                            int column = !reversed2 && !mirrored ? col : columnCount - 1 - col;
                            DataCell cell;
                            if (cellSlots[col] > 0) {
                                cell = (DataCell) ArchiveCodec.itemAt((ArrayValue) cells, cellSlots[col] - 1);
                            } else {
                                cell = null;
                            }
                            ChartLineFormat format;
                            // A cell's own format takes precedence over its entry's. Either one is
                            // released after the cell is drawn.
                            if ((cell != null ? cell.format : null) != null) {
                                format = getCellFormat(cell, root, color);
                            } else {
                                format = getEntryFormat(entry, root, color);
                            }
                            // Non-negative values are always drawn. A negative value is skipped
                            // when not reversed and minValue is 0, or when reversed and offsetX is
                            // 0.
                            if ((reversed || minValue != 0.0F) && (!reversed || offsetX != 0.0F) || !(value < 0.0F)) {
                                drawCell(valueSeries, createVec2(base, top),
                                    createVec2(columnOffsets[col], columnWidths[col]),
                                    makeCellId(seriesIndex, row, column), format, single, entry);
                            }
                            if (format != null) {
                                format.release();
                            }
                        }
                    }
                }
            }
        }
        if (palette != null) {
            palette.release();
        }
        // Drops the per-row arrays once every row has been drawn.
        for (int i = 0; i < rowCount; i++) {
            if (columnCount > 0) {
                stackedValues[i] = null;
            }
        }
    }

    /**
     * Lays out series charts other than OfPieChart, or the surface, and then draws the item by its
     * type; only the first matching type draws.
     */
    public void drawElement(ShapeRoot root, ChartBase category, int index, Geometry.Graphics graphics)
    {
        if (category instanceof SeriesChart && !(category instanceof OfPieChart)) {
            layoutSeriesChart(root, (SeriesChart) category, scale);
        } else if (root instanceof SurfaceChart) {
            layoutSurface((SurfaceChart) root);
        }

        if (category instanceof ValueSeries) {
            drawRow(root, (ValueSeries) category, index);
        } else if (category instanceof MarkerSeries) {
            MarkerSeriesBase markerSeries = (MarkerSeriesBase) category;
            drawMarkerSeries(graphics, plotRect, root, markerSeries, scale);
        } else if (category instanceof ChartGroupingBase) {
            ChartGroupingBase grouping = (ChartGroupingBase) category;
            drawGroupedSeries(graphics, plotRect, root, grouping, scale);
        }
    }

    /**
     * Radial and bar-series roots are matched before the item's own type, so for them the item
     * type is never consulted. At most one drawing call is made.
     */
    public void drawDecoration(ShapeRoot root, ChartBase category, Geometry.Graphics graphics)
    {
        if (root instanceof RadialChart) {
            RadialChart radial = (RadialChart) root;
            drawRadialSeries(graphics, plotRect, radial, scale);
        } else if (category instanceof LineSeries) {
            LineSeries lineSeries = (LineSeries) category;
            paintLine(graphics, plotRect, root, lineSeries, scale);
        } else if (root instanceof BarSeriesChart) {
            BarSeriesChart barChart = (BarSeriesChart) root;
            drawBarSeries(graphics, plotRect, barChart, scale);
        } else if (category instanceof PieSeries) {
            PieSeries pieSeries = (PieSeries) category;
            drawPieSlices(graphics, plotRect, root, pieSeries, scale);
        } else if (category instanceof BubbleSeries) {
            BubbleSeries bubbleSeries = (BubbleSeries) category;
            drawBubbleSeries(graphics, plotRect, root, bubbleSeries, scale);
        } else if (category instanceof OfPieChart) {
            OfPieChart pieGroup = (OfPieChart) category;
            paintPie(graphics, plotRect, root, pieGroup);
        }
    }
}
