package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Holds the layout state used to place data labels. The arrays are indexed by column. The colors
 * and anchors fields are cleared at the end of every drawDecoration call.
 */
public class SeriesRenderer extends BaseValue {
    public NodeList legendItems = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0.0F;
    public float minValue2 = 0.0F;
    public int rowCount = 0;
    public int columnCount = 0;
    public boolean reversed3 = false;
    public boolean stacked = false;
    public boolean cumulative = false;
    public boolean reversed = false;
    public boolean reversed2 = false;
    public boolean mirrored = false;
    public ChartAxis axis = null;
    public Geometry.Size[] labelPositions = null;
    public MutableString[] labelTexts = null;
    public int[] colors = null;
    public Geometry.Size[] anchors = null;

    // Draws the data labels of every series of the chart into the given area.
    public void drawDecoration(ShapeRoot root, ChartBase chart, Geometry.Graphics g, Geometry.Rect2 bounds, float dt) {
        // These four hold the area's left, top, width and height. Positions below are unit
        // fractions turned into pixels as fraction * outerVal + lastAngle, and fraction * mid +
        // lastOuter.
        float lastAngle = bounds.getLeft();
        float lastOuter = bounds.getTop();
        float outerVal = bounds.getWidth();
        float mid = bounds.getHeight();
        DataLabels labels = chart != null ? chart.labels : null;
        TextFormat fmt = labels != null ? labels.textFormat : null;
        MutableString sep = fmt != null ? fmt.formatCode : null;
        resolveLabelColor(root, labels);
        prepareMetrics(labels, g, root, chart, dt, false);
        Bubble3dElement bubble = labels != null ? labels.bubble3d : null;
        boolean bubbleShown = bubble != null ? bubble.value : false;
        LeaderLinesElement leader = labels != null ? labels.leaderLines : null;
        boolean leaderShown = leader != null ? leader.value : false;
        InvertFlagElement invertFlag = labels != null ? labels.invertFlag : null;
        boolean inverted = invertFlag != null ? invertFlag.value : false;
        LabelFormat lf = labels != null ? labels.labelFormat : null;
        MutableString cat = lf != null ? lf.position : null;
        double totalValue = 0.0;
        float sweep = 0.0F;
        float lastSweep = 0.0F;
        if (chart instanceof SeriesChart) {
            // The pie share denominator is the sum of the first series only. Every series' slice
            // share is therefore measured against the first series' total.
            SeriesBase first = (SeriesBase) ArchiveCodec.itemAt(chart != null ? chart.itemList : null, 0);
            if (first != null) {
                for (int k = 0; k < columnCount; k++) {
                    totalValue += valueAt(first, k);
                }
            }
        }
        float[][] ratios = computeRatios(chart);
        float[] offsets = computeOffsets(chart);
        float[] extents = computeSpans(chart);
        BarChart bc;
        if (chart instanceof BarChart) {
            bc = (BarChart) chart;
        } else {
            bc = null;
        }
        NodeList seriesList = root.seriesList;
        NodeList itemList = chart.itemList;
        // True only when there is exactly one series list entry and one chart item. A single
        // series is never treated as stacked or cumulative, so its labels use raw values.
        boolean singleSeries = ArchiveCodec.countItems(seriesList) == 1 && ArchiveCodec.countItems(itemList) == 1;
        boolean stackedOnly = stacked && !cumulative && !singleSeries;
        boolean stackedCumulative = stacked && cumulative && !singleSeries;
        // Stacked labels are centred on their segment, unless a later rule overrides the position.
        boolean centerLabels = stackedOnly || stackedCumulative;
        ValueSeries cachedSeries;
        float total;
        int splitCount;
        // For polar roots, all values of the first item are copied with their column indices and
        // sorted. total is the sum of the first splitCount sorted values.
        if (root instanceof PolarChart) {
            splitCount = (int) ((PolarChart) root).splitCount;
            cachedSeries = new ValueSeries(columnCount);
            BubbleData bubbleData = (BubbleData) ArchiveCodec.itemAt2(itemList, 0);
            for (int k = 0; k < columnCount; k++) {
                cachedSeries.setValueAndIndex(k, (float) valueAt(bubbleData, k), k);
            }
            sortValues(cachedSeries);
            total = 0.0F;
            for (int k = 0; k < splitCount; k++) {
                total = (float) cachedSeries.getValue(k) + total;
            }
        } else {
            cachedSeries = null;
            total = 0.0F;
            splitCount = 0;
        }
        int seriesCount = ArchiveCodec.countItems(chart.itemList);
        int e = 0;
        // The loop stops after the first BubbleData item. Series after it get no labels.
        while (e < seriesCount) {
            SeriesBase s = (SeriesBase) ArchiveCodec.itemAt2(chart.itemList, e);
            DataLabels persistLabels;
            if (s != null) {
                persistLabels = s.overrides;
                if (persistLabels == null) {
                    persistLabels = labels;
                }
                resolveLabelColor(root, persistLabels);
                TextFormat textF = persistLabels != null ? persistLabels.textFormat : null;
                MutableString fallbackText = textF != null ? textF.formatCode : null;
                if (fallbackText == null) {
                    fallbackText = defaultLabelText(s);
                }
                NodeList labelItems = persistLabels != null ? persistLabels.labelItems : null;
                Geometry.Metrics metrics = prepareMetrics(persistLabels, g, root, chart, dt, false);
                Bubble3dElement bubbles = persistLabels != null ? persistLabels.bubble3d : null;
                boolean showBubble = bubbles != null ? bubbles.value : false;
                LeaderLinesElement leaders = persistLabels != null ? persistLabels.leaderLines : null;
                boolean showLeaders = leaders != null ? leaders.value : false;
                InvertFlagElement invert = persistLabels != null ? persistLabels.invertFlag : null;
                boolean showInvert = invert != null ? invert.value : false;
                // When the invert flag is on, colors is reallocated for this series and filled
                // with per-column values. The pie and polar branches print these as whole-number
                // percentages.
                if (showInvert) {
                    colors = new int[columnCount];
                    computePercentages(s, columnCount);
                }
                if (showBubble || showLeaders || showInvert) {
                    LabelFormat labelFmt = persistLabels != null ? persistLabels.labelFormat : null;
                    MutableString labelAlign = labelFmt != null ? labelFmt.position : null;
                    int idx;
                    // With reversed2 or mirrored set, rows are read from the end. With rowCount 4,
                    // series 0 uses ratio row 3.
                    if (!reversed2 && !mirrored) {
                        idx = e;
                    } else {
                        idx = rowCount - 1 - e;
                    }
                    float[] rowData = new float[columnCount];
                    int[] labelIndices = new int[columnCount];
                    int labR = 0;
                    // labelIndices maps a data point's index value to a 1-based count, so 0 means
                    // the column has no per-point entry. An index value outside 0..columnCount-1
                    // throws.
                    for (int k = 0; k < columnCount; k++) {
                        rowData[k] = ratios[idx][k];
                        DataPoint dp = (DataPoint) ArchiveCodec.itemAt(labelItems, k);
                        IndexElement ie = dp != null ? dp.index : null;
                        if (ie != null) {
                            labR++;
                            labelIndices[ie.value] = labR;
                        }
                    }
                    if (rowData != null) {
                        // Bit f of the mask hides column f. Java uses only the low five bits of a
                        // shift count, so column 32 tests the same bit as column 0.
                        int hiddenMask = buildBitmask(labelItems);
                        for (int f = 0; f < columnCount; f++) {
                            boolean hidden = (1 << f & hiddenMask) != 0;
                            int col;
                            // Only the data column is mirrored. f still indexes the share, the
                            // anchors and the output arrays.
                            if (!reversed2 && !mirrored) {
                                col = f;
                            } else {
                                col = columnCount - 1 - f;
                            }
                            if (!hidden) {
                                DataPoint point;
                                if (labelIndices[col] > 0) {
                                    point = (DataPoint) ArchiveCodec.itemAt(labelItems, labelIndices[col] - 1);
                                } else {
                                    point = null;
                                }
                                int fill = resolveLabelColor(root, persistLabels);
                                int textColor;
                                // 255 acts as "no colour". A point's own text style is used only
                                // when the point exists, the series colour is 255, and the point
                                // style is not 255. Otherwise the series colour applies.
                                if (point == null || fill != 255 || (textColor = resolveTextStyle(root, point)) == 255) {
                                    textColor = fill;
                                }
                                LabelFormat pointFmt = point != null ? point.labelFormat : null;
                                // Alignment precedence, in order: the point's own format, then the
                                // series format, then "ctr" for stacked labels. After that, a
                                // point entry without a format forces "outEnd" on bar charts and
                                // "t" on line charts. That last rule beats the stacked centring.
                                labelAlign = pointFmt != null ? pointFmt.position : labelAlign;
                                if (centerLabels) {
                                    labelAlign = new MutableString("ctr");
                                }
                                if (point != null && pointFmt == null) {
                                    if (chart instanceof BarChart) {
                                        labelAlign = new MutableString("outEnd");
                                    } else if (chart instanceof LineChart) {
                                        labelAlign = new MutableString("t");
                                    }
                                }
                                double info = valueAt(s, col);
                                int gfIndex = getPointValue(s, f);
                                MutableString ds = getLabelAt(s, gfIndex);
                                if (ds == null) {
                                    ds = fallbackText;
                                }
                                float valA;
                                // Stacked or cumulative charts use the accumulated ratio as the
                                // label's value end. barW is then the segment's base. For example,
                                // a ratio of 7 with a value of 3 gives barW 4.
                                if (!cumulative && !stacked || singleSeries) {
                                    valA = (float) info;
                                } else {
                                    valA = rowData[f];
                                }
                                float barW = !cumulative && !stacked || singleSeries ? 0.0F : (float) (valA - info);
                                double scaled = scaleByUnit(axis, (double) (float) info);
                                MutableString textRef = buildTextContent(point);
                                if (textRef == null) {
                                    textRef = createTextImage(scaled, ds);
                                }
                                TextBuilder lbl = ArchiveCodec.newStringBuilder();
                                // With bubble text on, the label reads "<bubble text>, <value
                                // text>".
                                if (showBubble) {
                                    MutableString bubbleLabel = computeBulletText(root, chart, true, 0.0, 1.0, gfIndex);
                                    if (lbl == null) {
                                        lbl = new TextBuilder();
                                    }
                                    ArchiveCodec.appendIfNotNull(lbl, bubbleLabel);
                                    if (lbl == null) {
                                        lbl = new TextBuilder();
                                    }
                                    ArchiveCodec.appendIfNotNull(lbl, new MutableString(", "));
                                    if (bubbleLabel != null) {
                                        bubbleLabel.release();
                                    }
                                }
                                if (lbl == null) {
                                    lbl = new TextBuilder();
                                }
                                ArchiveCodec.appendIfNotNull(lbl, textRef);
                                Geometry.Point2 textDim = measureLabel(g, lbl, metrics);
                                // offsets and extents are read by the point's column, not the
                                // mirrored data column.
                                Geometry.Size barDim = barSize(bc, barW, valA, offsets[gfIndex], extents[gfIndex], idx);
                                if (textRef != null) {
                                    textRef.release();
                                }
                                float barTop = barDim.getHeight();
                                float posX;
                                float posY;
                                if (chart instanceof BarChart) {
                                    Geometry.Size bb = barExtent(bc, idx, gfIndex);
                                    float baseStart = bb.getWidth();
                                    float baseEnd = bb.getHeight() + baseStart;
                                    float outerX = barDim.getWidth();
                                    float valueStart;
                                    float valueEnd;
                                    // When the chart is not reversed, the two ranges are swapped.
                                    // The bar slot then gives the label's horizontal range and the
                                    // bar's value span gives the vertical one.
                                    if (reversed) {
                                        valueStart = outerX;
                                        valueEnd = barTop;
                                    } else {
                                        valueEnd = baseEnd;
                                        baseEnd = barTop;
                                        valueStart = baseStart;
                                        baseStart = outerX;
                                    }
                                    if (!reversed) {
                                        // Label size is converted to fractions of the area so it
                                        // can be mixed with bar coordinates before toScreenPoint.
                                        float labelW = textDim.getX() / outerVal;
                                        float labelH = textDim.getY() / mid;
                                        // Any position other than inEnd, inBase or ctr, including
                                        // none, places the label 1.3 label heights from the bar
                                        // end.
                                        FloatPointRecord point1 = toScreenPoint(createVec3(
                                                (float) ((valueEnd + valueStart) * 0.5 - 0.5 * labelW),
                                                ArchiveCodec.equalsText(labelAlign, "inEnd") ? (float) (baseEnd + labelH * 0.5)
                                                : ArchiveCodec.equalsText(labelAlign, "inBase") ? (float) (baseStart - labelH * 1.3)
                                                : ArchiveCodec.equalsText(labelAlign, "ctr") ? (baseStart + baseEnd - labelH) * 0.5F
                                                : (float) (baseEnd - 1.3 * labelH), 0.0F));
                                        posX = point1.x;
                                        posY = point1.y;
                                    } else {
                                        // In reversed mode the default position is 10 pixels past
                                        // the value end. The named positions below replace only
                                        // posX.
                                        posX = 10.0F + ((valueStart + valueEnd) * outerVal + lastAngle);
                                        posY = (baseStart + baseEnd) * 0.5F * mid + lastOuter - 0.5F * textDim.getY();
                                        if (ArchiveCodec.equalsText(labelAlign, "inEnd")) {
                                            posX = (valueEnd + valueStart) * outerVal + lastAngle - 1.5F * textDim.getX();
                                        } else if (ArchiveCodec.equalsText(labelAlign, "inBase")) {
                                            posX = lastAngle + valueStart + 0.5F * textDim.getX();
                                        } else if (ArchiveCodec.equalsText(labelAlign, "ctr")) {
                                            posX = (valueEnd + valueStart) * 0.5F * outerVal + lastAngle - 0.5F * textDim.getX();
                                        }
                                    }
                                } else if (chart instanceof LineChart) {
                                    // Columns share the width evenly and labels sit at slot
                                    // centres. With 4 columns, column 1 is at 0.375 of the width.
                                    float slot = (0.5F + gfIndex) / columnCount;
                                    posX = slot * outerVal + lastAngle - 0.5F * textDim.getX();
                                    posY = barTop * mid + lastOuter - 0.5F * textDim.getY();
                                    if (ArchiveCodec.equalsText(labelAlign, "r")) {
                                        posX = slot * outerVal + lastAngle;
                                    } else if (ArchiveCodec.equalsText(labelAlign, "l")) {
                                        posX = slot * outerVal + lastAngle - textDim.getX();
                                    } else if (ArchiveCodec.equalsText(labelAlign, "t")) {
                                        posY = barTop * mid + lastOuter - textDim.getY();
                                    } else if (ArchiveCodec.equalsText(labelAlign, "b")) {
                                        posY = barTop * mid + lastOuter + textDim.getY();
                                    }
                                } else if (chart instanceof SeriesChart && !(root instanceof PolarChart)) {
                                    boolean is3d = chart instanceof Pie3DChart;
                                    float centerX = lastAngle + 0.5F * outerVal;
                                    // A 3D pie's centre is raised to 0.43 of the height, and its
                                    // vertical radius is halved. The slices form an ellipse.
                                    float centerY = lastOuter + (float) (is3d ? 0.43 : 0.5) * mid;
                                    // The radius is half the area's diagonal, not half its shorter
                                    // side.
                                    float radius = 0.5F * MathUtil.hypot(outerVal, mid);
                                    double share = valueAt(s, gfIndex) / totalValue;
                                    // With the invert flag on, the value label built above is
                                    // replaced by the percentage from colors and measured again.
                                    if (showInvert) {
                                        if (lbl != null) {
                                            lbl.release();
                                            lbl = null;
                                        }
                                        if (showBubble) {
                                            MutableString bubbleLabel = computeBulletText(root, chart, true, 0.0, 1.0, gfIndex);
                                            if (lbl == null) {
                                                lbl = new TextBuilder();
                                            }
                                            ArchiveCodec.appendIfNotNull(lbl, bubbleLabel);
                                            if (lbl == null) {
                                                lbl = new TextBuilder();
                                            }
                                            ArchiveCodec.appendIfNotNull(lbl, new MutableString(", "));
                                            if (bubbleLabel != null) {
                                                bubbleLabel.release();
                                            }
                                        }
                                        MutableString percentLabel = ArchiveCodec.formatNumber(colors[gfIndex], 0);
                                        if (lbl == null) {
                                            lbl = new TextBuilder();
                                        }
                                        ArchiveCodec.appendIfNotNull(lbl, percentLabel);
                                        if (lbl == null) {
                                            lbl = new TextBuilder();
                                        }
                                        ArchiveCodec.appendIfNotNull(lbl, new MutableString("%"));
                                        if (percentLabel != null) {
                                            percentLabel.release();
                                        }
                                        textDim = measureLabel(g, lbl, metrics);
                                    }
                                    // sweep is the running end angle of the slices so far. Each
                                    // slice adds 2π times its share, so a share of 0.25 adds π/2.
                                    sweep += (float) (6.28318530717958 * share);
                                    AngleInfo angC = null;
                                    if (chart instanceof PieChart) {
                                        PieChart pie = (PieChart) chart;
                                        if (pie != null) {
                                            angC = pie.firstSliceAng;
                                        } else {
                                            angC = null;
                                        }
                                    } else if (chart instanceof DoughnutChart) {
                                        DoughnutChart doughnut = (DoughnutChart) chart;
                                        if (doughnut != null) {
                                            angC = doughnut.angleInfo;
                                        } else {
                                            angC = null;
                                        }
                                    }
                                    int degrees = angC != null ? angC.degrees : 0;
                                    // Labels are aimed at the middle of the slice, between the
                                    // previous slice's end and this one's.
                                    float midAngle = 0.5F * (sweep + lastSweep);
                                    // A quarter turn back plus the first slice angle in degrees. A
                                    // firstSliceAng of 90 cancels the quarter turn.
                                    float angleAdj = -1.5707964F + (float) (degrees * 3.14159265358979) / 180.0F;
                                    float r1 = radius * 1;
                                    float r2 = radius * (float) (is3d ? 0.5 : 1.0);
                                    // Labels are pulled along the radius by the mean of their
                                    // width and height horizontally, and by their height
                                    // vertically.
                                    float w2 = 0.5F * (textDim.getX() + textDim.getY());
                                    float h2 = textDim.getY();
                                    PointFormat pfRef;
                                    if (point != null) {
                                        pfRef = point.pointFormat;
                                    } else {
                                        pfRef = null;
                                    }
                                    FillStyle fillOrNull;
                                    if (pfRef != null) {
                                        fillOrNull = pfRef.fillStyle;
                                    } else {
                                        fillOrNull = null;
                                    }
                                    // Default placement is inward from the rim by w2 and h2.
                                    // "bestFit" computes the same position.
                                    posX = (float) MathUtil.cos(angleAdj + midAngle) * r1 + centerX - 0.5F * textDim.getX()
                                            - (float) MathUtil.cos(angleAdj + midAngle) * w2;
                                    posY = (float) MathUtil.sin(angleAdj + midAngle) * r2 + centerY - 0.5F * textDim.getY()
                                            - (float) MathUtil.sin(angleAdj + midAngle) * h2;
                                    if (!ArchiveCodec.equalsText(labelAlign, "outEnd") && fillOrNull == null) {
                                        if (ArchiveCodec.equalsText(labelAlign, "ctr")) {
                                            posX = 0.5F * r1 * (float) MathUtil.cos(angleAdj + midAngle) + centerX
                                                    - 0.5F * textDim.getX();
                                            posY = 0.5F * r2 * (float) MathUtil.sin(angleAdj + midAngle) + centerY
                                                    - textDim.getY() * 0.5F;
                                        } else if (ArchiveCodec.equalsText(labelAlign, "bestFit")) {
                                            posX = (float) MathUtil.cos(angleAdj + midAngle) * r1 + centerX - 0.5F * textDim.getX()
                                                    - (float) MathUtil.cos(angleAdj + midAngle) * w2;
                                            posY = (float) MathUtil.sin(angleAdj + midAngle) * r2 + centerY - textDim.getY() * 0.5F
                                                    - (float) MathUtil.sin(angleAdj + midAngle) * h2;
                                        }
                                    } else {
                                        // "outEnd", and any point with its own fill style, push
                                        // the label outward from the rim instead.
                                        posX = (float) MathUtil.cos(angleAdj + midAngle) * r1 + centerX - 0.5F * textDim.getX()
                                                + (float) MathUtil.cos(angleAdj + midAngle) * w2;
                                        posY = (float) MathUtil.sin(angleAdj + midAngle) * r2 + centerY - textDim.getY() * 0.5F
                                                + (float) MathUtil.sin(angleAdj + midAngle) * h2;
                                        if (fillOrNull != null) {
                                            PlainElement plain = fillOrNull.plain;
                                            MarkerElement marker = fillOrNull.marker;
                                            if (plain != null) {
                                                MutableString plainFmt = plain != null ? plain.value : null;
                                                // The manual offsets are fractions of this.bounds,
                                                // the field, not the bounds parameter. The field
                                                // must be set before drawing a pie with per-point
                                                // fill styles.
                                                float areaWidth = this.bounds.getWidth();
                                                posX += plainFmt.toFloat() * areaWidth;
                                            }
                                            if (marker != null) {
                                                MutableString markerFmt = marker != null ? marker.value : null;
                                                float areaHeight = this.bounds.getHeight();
                                                posY = markerFmt.toFloat() * areaHeight + posY;
                                            }
                                        }
                                    }
                                    // lastSweep advances only in the pie branch. Hidden columns
                                    // add nothing to sweep, so the following slices start earlier.
                                    lastSweep = sweep;
                                } else if (root instanceof PolarChart) {
                                    double share = valueAt(s, gfIndex) / totalValue;
                                    if (f == 0) {
                                        double part = (float) cachedSeries.getValue(columnCount - 1) / totalValue;
                                    } else if (f > columnCount - splitCount - 1) {
                                        double part = (float) cachedSeries.getValue(columnCount - f - 1) / total;
                                    }
                                    if (showInvert) {
                                        if (lbl != null) {
                                            lbl.release();
                                            lbl = null;
                                        }
                                        if (showBubble) {
                                            MutableString bubbleLabel = computeBulletText(root, chart, true, 0.0, 1.0, gfIndex);
                                            if (lbl == null) {
                                                lbl = new TextBuilder();
                                            }
                                            ArchiveCodec.appendIfNotNull(lbl, bubbleLabel);
                                            if (lbl == null) {
                                                lbl = new TextBuilder();
                                            }
                                            ArchiveCodec.appendIfNotNull(lbl, new MutableString(", "));
                                            if (bubbleLabel != null) {
                                                bubbleLabel.release();
                                            }
                                        }
                                        MutableString pctLabel = ArchiveCodec.formatNumber(colors[gfIndex], 0);
                                        if (lbl == null) {
                                            lbl = new TextBuilder();
                                        }
                                        ArchiveCodec.appendIfNotNull(lbl, pctLabel);
                                        if (lbl == null) {
                                            lbl = new TextBuilder();
                                        }
                                        ArchiveCodec.appendIfNotNull(lbl, new MutableString("%"));
                                        if (pctLabel != null) {
                                            pctLabel.release();
                                        }
                                        textDim = measureLabel(g, lbl, metrics);
                                    }
                                    // anchors must hold at least columnCount entries when drawing
                                    // a polar root. Labels for columns up to columnCount -
                                    // splitCount - 1 are centred on their anchor. The remaining
                                    // columns start at it.
                                    Geometry.Size anchor = anchors[f];
                                    float halfW = f <= columnCount - splitCount - 1 ? 0.5F * textDim.getX() : 0.0F;
                                    posX = anchor.getWidth() - halfW;
                                    posY = anchor.getHeight() - 0.5F * textDim.getY();
                                } else {
                                    posY = 0.0F;
                                    posX = 0.0F;
                                }
                                // When both output arrays are present, they take the label text
                                // and it is not released here. Whoever reads labelTexts then owns
                                // it.
                                boolean release = true;
                                if (labelPositions != null && labelTexts != null) {
                                    labelPositions[f] = new Geometry.Size(posX, posY);
                                    labelTexts[f] = lbl;
                                    release = false;
                                }
                                // The resolved text colour is handed to the graphics before the
                                // label is drawn.
                                g.setLineCap(textColor);
                                g.drawImage(lbl, new Geometry.Size(posX, posY), metrics);
                                if (release && lbl != null) {
                                    lbl.release();
                                }
                                // The text used for this point becomes the fallback for the next
                                // point of the same series.
                                fallbackText = ds;
                            }
                        }
                    }
                }
            } else {
                persistLabels = labels;
            }
            if (s instanceof BubbleData) {
                break;
            }
            e++;
            // A series' label overrides carry over to the following series that have no overrides
            // of their own. A null series keeps the current ones.
            labels = persistLabels;
        }
        // Only as many ratio rows as there are chart items are cleared, and only when there are
        // columns.
        for (int k = 0; k < ArchiveCodec.countItems(chart.itemList); k++) {
            if (columnCount > 0) {
                ratios[k] = null;
            }
        }
        // colors and anchors are dropped after every call, so they must be set again before the
        // next draw that needs them.
        if (colors != null) {
            colors = null;
        }
        if (anchors != null) {
            anchors = null;
        }
        // Each sorted scale value is released before the series that holds them.
        if (cachedSeries != null) {
            ScaleValue[] scaleVals = cachedSeries.items;
            for (int k = 0; k < columnCount; k++) {
                ScaleValue value = scaleVals[k];
                if (value != null) {
                    value.release();
                }
            }
            if (cachedSeries != null) {
                cachedSeries.release();
            }
        }
    }
}
