package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SeriesRenderer extends BaseValue {

    public NodeList items = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0.0f;
    public float scale = 0.0f;
    public float offsetX = 0.0f;
    public float minValue = 0.0f;
    public float cellSpacing = 0.0f;
    public float endValue = 0.0f;
    public float pointCount = 0.0f;
    public float lineWidth = 0.0f;
    public float minValue2 = 0.0f;
    public float valueRange = 0.0f;
    public float countY = 0.0f;
    public float[] values = null;
    public float baseAngle = 0.0f;
    public float radius = 0.0f;
    public boolean stacked2 = false;
    public boolean clockwise = false;
    public int rowCount = 0;
    public int columnCount = 0;
    public boolean reversed3 = false;
    public boolean stacked = false;
    public boolean cumulative = false;
    public boolean reversed = false;
    public EmptyElement parent = null;
    public ChartAxis axis = null;
    public NodeList legendNode = null;
    public NodeList maxBuffer = null;
    public float angle = 0.0f;
    public float elevation = 0.0f;

    /**
     * Computes the six vectors used to project chart geometry around the
     * current orientation: the target point, the view direction, the centre,
     * the left axis, the screen axis and the far point.
     */
    public Vector3[] computeFrustum(Vector3 cameraPos, float zoom, boolean orthographic) {
        float theta = angle;
        float phi = elevation;
        Vector3 initialRight = createVec3(
                (float) -MathUtil.cos(theta),
                0.0f,
                (float) -MathUtil.sin(theta)
        );
        // Adding pi/2 to theta turns the horizontal part by a quarter turn from initialRight, and
        // the elevation phi tilts it upward.
        Vector3 surfaceNormal = createVec3(
                (float) (MathUtil.cos(theta + 1.570796326794895) * MathUtil.cos(phi)),
                (float) MathUtil.sin(phi),
                (float) (MathUtil.sin(theta + 1.570796326794895) * MathUtil.cos(phi))
        );
        Vector3 viewPlaneVector = cross(initialRight, surfaceNormal);
        // In the non-orthographic case, the angle is pi/2, so cosScreen is about 0 and screenRight
        // is about viewPlaneVector.
        float screenAngle = orthographic ? (float) MathUtil.atan(-initialRight.x / viewPlaneVector.x) : 1.5707964f;
        float cosScreen = (float) MathUtil.cos(screenAngle);
        float sinScreen = (float) MathUtil.sin(screenAngle);
        Vector3 screenRight = createVec3(
                cosScreen * initialRight.x + sinScreen * viewPlaneVector.x,
                cosScreen * initialRight.y + sinScreen * viewPlaneVector.y,
                cosScreen * initialRight.z + sinScreen * viewPlaneVector.z
        );
        Vector3 screenUp = normalize(createVec3(-surfaceNormal.x, -surfaceNormal.y, -surfaceNormal.z));
        Vector3 screenForward = createVec3(-viewPlaneVector.x, -viewPlaneVector.y, -viewPlaneVector.z);
        Vector3 targetPoint = createVec3(
                cameraPos.x + screenUp.x,
                cameraPos.y + screenUp.y,
                cameraPos.z + screenUp.z
        );
        Vector3 center = createVec3(
                (float) (targetPoint.x + 0.5 * (initialRight.x + screenForward.x)),
                (float) (targetPoint.y + 0.5 * (initialRight.y + screenForward.y)),
                (float) (targetPoint.z + 0.5 * (initialRight.z + screenForward.z))
        );
        Vector3 initialLeft = createVec3(-initialRight.x, -initialRight.y, -initialRight.z);

        float farDistance = 100.0f;
        // The far distance stays 100 for orthographic views or a zero zoom. Otherwise it shrinks
        // with zoom: a zoom of 0.4 gives 1 / 0.5 - 0.9 = 1.1.
        if (!orthographic && zoom != 0.0f) {
            float step = (float) (1.0 / (zoom + 0.1) - 0.9);
            farDistance = step;
        }

        Vector3 farPoint = createVec3(
                targetPoint.x + screenUp.x * farDistance,
                targetPoint.y + screenUp.y * farDistance,
                targetPoint.z + screenUp.z * farDistance
        );
        // The order of this array is a contract: projectPoint2 reads index 0 as the origin, 1 as
        // the depth axis, 3 as the x axis and 4 as the y axis, so reordering it changes every
        // projected point.
        return new Vector3[]{targetPoint, screenUp, center, initialLeft, screenRight, farPoint};
    }

    /** Compute logical value ratios for the current series set, optionally stacking them. */
    public float[][] computeValueRatios(Geometry.Rect2 bounds, ChartBase chartType, float origin, float scale, float[] min, float[] value) {
        float range = scale - origin;
        float[] cumulativeValues = new float[columnCount];
        clearArray(cumulativeValues, columnCount);
        float accumulationFactor = (stacked && cumulative) ? scale : 1.0f;
        float[][] result = new float[rowCount][];

        if (rowCount > 0 && columnCount > 0 && result != null) {
            for (int i = 0; i < rowCount; i++) {
                NodeList seriesList = chartType.seriesList;
                if (ArchiveCodec.countItems((ArrayValue) seriesList) > 0) {
                    Series series = (Series) ArchiveCodec.itemAt((ArrayValue) seriesList, i);
                    if (series != null) {
                        // A row is allocated only for a series that is found. The other rows of
                        // the result stay null, and callers must allow for that.
                        result[i] = new float[columnCount];
                        for (int j = 0; j < columnCount; j++) {
                            float currentValue = (float)valueAt(series, j);
                            if (cumulative || stacked) {
                                // With stacking or cumulation, cumulativeValues carries each
                                // column's total from one series row to the next. Otherwise it
                                // only holds the current value.
                                currentValue += cumulativeValues[j];
                            }

                            cumulativeValues[j] = currentValue;
                            // value[j] and min[j] are read only in the cumulative branch, so both
                            // arrays need at least columnCount entries only when cumulative is
                            // set.
                            float valueSpan = !cumulative
                                ? 1.0f
                                : ((value[j] >= -min[j]) ? value[j] : -min[j]);
                            float normalizationValue = cumulative
                                ? ((value[j] >= -min[j]) ? scale : -origin)
                                : accumulationFactor;
                            // The ratio is inverted so that the origin maps to 1 and the scale end
                            // maps to 0. For example, with no stacking, origin 0, scale 100 and a
                            // value of 25, the ratio is 1 - 25 / 100 = 0.75.
                            float ratio = 1.0f - ((normalizationValue * cumulativeValues[j]) / valueSpan - origin) / range;
                            result[i][j] = ratio;
                        }
                    }
                }
            }
        }

        return result;
    }

    /** Compute cumulative positive and negative sums for a stacked chart. */
    public float[][] computeCumulativeSums(ChartBase chartType) {
        float[][] result = new float[rowCount * columnCount][];
        float[] negative = new float[columnCount];
        float[] positive = new float[columnCount];

        if (rowCount > 0 && columnCount > 0) {
            clearArray(negative, columnCount);
            clearArray(positive, columnCount);

            int seriesCount = ArchiveCodec.countItems((ArrayValue) chartType.seriesList);
            for (int i = 0; i < seriesCount; i++) {
                SeriesBase series = (SeriesBase) ArchiveCodec.listItemAt(chartType.seriesList, i);
                if (series != null) {
                    // Rows are indexed by series position, not by rowCount, and any slot without a
                    // series stays null.
                    result[i] = new float[columnCount];
                    for (int j = 0; j < columnCount; j++) {
                        float val = (float)getValue(series, j);
                        // A value equal to (float) Integer.MAX_VALUE counts as zero, so it adds
                        // nothing to either running sum.
                        if (val == 2.1474836E9f) {
                            val = 0.0f;
                        }

                        // Negative and positive values stack separately per column. For example,
                        // 3, -2 and 4 in one column give the rows 3, -2 and 7.
                        if (val < 0.0f) {
                            negative[j] = val + negative[j];
                            result[i][j] = negative[j];
                        } else {
                            positive[j] = val + positive[j];
                            result[i][j] = positive[j];
                        }
                    }
                }
            }
        }

        return result;
    }

    /** Choose a visually pleasing axis step for the given range. */
    public double niceTickStep(double min, double max) {
        // For example, a range of 37 gives dq = 3.7 and candidates q = 1, q3 = 0.5 and q1 = 2.
        double range = max - min;
        double dq = range / 10.0;
        double q = MathUtil.pow(10.0, MathUtil.floor(MathUtil.log10(dq)));
        double q3 = MathUtil.pow(10.0, MathUtil.floor(MathUtil.log10(2.0 * dq))) / 2.0;
        double q1 = MathUtil.pow(10.0, MathUtil.floor(MathUtil.log10(dq * 5.0))) / 5.0;
        double q2 = MathUtil.min(q, MathUtil.min(q3, q1));
        double q0 = MathUtil.max(q, MathUtil.max(q3, q1));

        // pick the candidate lying strictly between the smallest and largest one
        if (!(q > q2) || !(q < q0)) {
            if (q3 > q2 && q3 < q0) {
                q = q3;
            } else if (q1 > q2 && q1 < q0) {
                q = q1;
            } else {
                q = q2;
            }
        }

        // Only the fractional part of the range chooses the step. With the candidates for 37, a
        // fraction of 0 keeps 0.5, while 37.8 (fraction 0.8) gives 1.
        double d = range - MathUtil.trunc(range);
        if (!(d < q2)) {
            if (d < q) {
                q2 = q;
            } else {
                q2 = q0;
            }
        }

        return q2;
    }

    /** Read the active scale factor from the current shape text model. */
    public float getScale() {
        MutableString str = null;
        MutableString dflt = new MutableString("1");

        if (parent instanceof BarChartNode) {
            BarChartNode b = (BarChartNode) parent;
            ParsedChildElement text = (b != null) ? b.titleElement : null;
            str = (text != null) ? text.textValue : null;
        } else if (parent instanceof LineChartNode) {
            LineChartNode b = (LineChartNode) parent;
            StringRef num = (b != null) ? b.valueRef : null;
            if (num != null) {
                str = num.text;
            }
        } else if (parent instanceof ChartAxis) {
            ChartAxis a = (ChartAxis) parent;
            StringRef num = (a != null) ? a.majorUnit : null;
            if (num != null) {
                str = num.text;
            }
        } else {
            str = dflt;
        }

        // A matching parent with no text and an unmatched parent both end up as 1.0f.
        return (str != null) ? str.toFloat() : 1.0f;
    }

    /** Returns the given step, or a nice tick step for the value span when it is zero. */
    public float computeBarWidth(ShapeRoot chart, float origin, float span, float pt) {
        float len = span - origin;
        boolean adjust = reversed && chart.autoScale;
        LayoutFlags layout = (axis != null) ? axis.axPos : null;
        // The axis is padded by 5% of the span unless the axis position is hidden. For example,
        // origin 0 and span 200 ask for a step over 0 to 210.
        float dl = (layout != null && layout.hidden) ? 0.0f : (float)(len * 0.05f);

        if (pt == 0.0f) {
            // When the axis is reversed and the chart auto-scales, the padding is left out.
            double deltaV = adjust ? span : span + dl;
            pt = (float) niceTickStep(origin, deltaV);
        }

        return pt;
    }

    /** Resolve a numeric axis setting when present on the parent chart element. */
    public float resolveValue(EmptyElement parent, float value) {
        if (parent instanceof ChartAxis) {
            ChartAxis a = (ChartAxis) parent;
            Scaling scaling = (a != null) ? a.scaling : null;
            NumericFormat number = (scaling != null) ? scaling.numberValue : null;

            // The passed value is returned unchanged unless the axis carries a scaling number.
            if (number != null) {
                value = number.text.toFloat();
            }
        }

        return value;
    }

    /** Returns bit 1 when the parent has a label set and bit 2 when it has a format set. */
    public int getBoundsFlags(ShapeRoot data, ChartBase plot, EmptyElement parent) {
        int flags = 0;
        LabelSet labelSet = null;
        FormatSet formatSet = null;

        if (parent instanceof BarChartNode) {
            BarChartNode b = (BarChartNode) this.parent;
            labelSet = (b != null) ? b.labelSet : null;
            formatSet = (b != null) ? b.formatSet : null;
        } else if (parent instanceof LineChartNode) {
            LineChartNode b = (LineChartNode) this.parent;
            labelSet = (b != null) ? b.labelSet : null;
            formatSet = (b != null) ? b.formatSet : null;
        } else if (parent instanceof ChartAxis) {
            // For an axis, bit 1 reflects the major gridlines and bit 2 the minor gridlines, both
            // read from the axis field.
            labelSet = (axis != null) ? axis.majorGridlines : null;
            formatSet = (axis != null) ? axis.minorGridlines : null;
        }

        if (labelSet != null) {
            flags |= 0x1;
        }

        if (formatSet != null) {
            flags |= 0x2;
        }

        return flags;
    }

    /** Read the point index stored in the numeric cache, or return the given index. */
    public int getPointValue(SeriesBase series, int index) {
        NumericDataSource src = (series != null) ? series.numericData : null;
        NumRef number = (src != null) ? src.referenceValues : null;
        NumCache cache = (number != null) ? number.numCache : null;

        NodeList coll = (cache != null) ? cache.points : null;
        IndexEntry point = (IndexEntry) ArchiveCodec.itemAt((ArrayValue) coll, index);
        // When the cache has no point at this index, the index itself is returned.
        return point != null ? point.indexValue : index;
    }

    /** Measure the chart title and compute its bounds within the given rect. */
    public Geometry.Rect2 computeLabelBounds(Geometry.Graphics g, Geometry.Rect2 bounds, ShapeRoot data, float scale) {
        float x = bounds.getLeft();
        float y = bounds.getTop();
        float h = 0.0f;
        SeriesInfo info = data.chartData.seriesInfo;
        ChartLabelElement text = info.labels;
        MutableString title = getChartTitle(data);
        float w;

        if (title != null && text != null) {
            Geometry.Point2 point = new Geometry.Point2(bounds.getRight(), bounds.getRight());
            Geometry.Point2 extent = g.measureText(title, resolveLabelFont(text, g, data, null, scale, true), point, 2);
            ChartLabelElement labels = (info != null) ? info.labels : null;
            w = (float)extent.getX();
            h = (float)extent.getY();
            LayoutInfo li = (labels != null) ? labels.layout : null;
            TextLayout tl = (li != null) ? li.textLayout : null;

            if (tl != null) {
                PlainElement width = (tl != null) ? tl.widthElement : null;
                // Layout values are fractions of the bounds' right and bottom edges, added to the
                // top-left corner.
                x = width != null ? (float)(x + width.textValue.toFloat() * bounds.getRight()) : x;
                MarkerElement height = (tl != null) ? tl.heightElement : null;
                y = height != null ? (float)(height.textValue.toFloat() * bounds.getBottom() + y) : y;
            } else {
                // Without a layout, the title is centred horizontally. For example, a right edge
                // of 400 and a width of 100 move x by 150. It is then lowered by 11 units times
                // the scale field, not the scale parameter.
                x = (float)(0.5 * (bounds.getRight() - w)) + x;
                y += 11.0f * this.scale;
            }
        } else {
            // Without a title or labels, the rect sits at the bounds' top-left with zero width and
            // height.
            w = 0.0f;
        }

        return new Geometry.Rect2(x, y, w, h);
    }

    /** Create a shape-handler bridge for the supported source object, if any. */
    public ShapeLayout createHandler(ShapeRoot chart) {
        ShapeLayout handler = null;

        if (chart != null) {
            BaseValue base = chart.getBaseValue();
            if (base != null) {
                if (base instanceof ShapeGroup4) {
                    ShapeGroup4 group = (ShapeGroup4) base;
                    SlidePart slide = null;
                    if (group != null) {
                        slide = group.slidePart;
                    }

                    if (slide != null && slide instanceof SlidePart) {
                        ColorContext h = new ColorContext(slide);
                        handler = h;

                        h.setSource(group.colorSource);
                    }
                }

                if (base instanceof DrawingAnchor) {
                    ShapeLink parent = (ShapeLink) base;
                    SheetModel ws = (SheetModel) ((parent != null) ? parent.owner : null);
                    CellFormat3 mgr = (ws != null) ? ws.printer : null;
                    TextRunStyles xc = (TextRunStyles) ((mgr != null) ? mgr.textStyles : null);
                    WorkbookPart rel = (xc != null) ? xc.textBody : null;

                    if (rel != null) {
                        handler = new HyperlinkHandler(rel);
                    }
                }

                if (base instanceof PictureShape) {
                    PictureShape picture = (PictureShape) base;
                    DocumentEditor2 editor = picture.getEditor();
                    ContentHolder holder = (ContentHolder) ((editor != null) ? editor.contentHolder : null);
                    DocumentEditor body = (holder != null) ? holder.content : null;

                    if (body != null) {
                        handler = new DocumentBodyNode(body);
                    }
                }

                if (base instanceof DrawingProps) {
                    DrawingProps group = (DrawingProps) base;
                    DocumentEditor2 editor = group.getHost().getEditor();
                    ContentHolder holder = (ContentHolder) ((editor != null) ? editor.contentHolder : null);
                    DocumentEditor body = (holder != null) ? holder.content : null;

                    if (body != null) {
                        return new DocumentBodyNode(body);
                    }
                }

                return handler;
            }
        }

        // A null chart or a null base value yields no handler.
        return null;
    }

    /** Project a point through the computed chart frustum. */
    public Vector3 projectPoint2(Vector3 p, Vector3[] frustum) {
        Vector3 cameraPos = frustum[0];
        Vector3 u = frustum[1];
        Vector3 i = frustum[3];
        Vector3 j = frustum[4];

        // Each coordinate moves away from frustum[0] against the stored axes. Because frustum[3]
        // is initialLeft, a positive p.x moves along initialRight. The frustum must come from
        // computeFrustum.
        return createVec3(
            cameraPos.x - i.x * p.x - j.x * p.y - u.x * p.z,
            cameraPos.y - i.y * p.x - j.y * p.y - u.y * p.z,
            cameraPos.z - i.z * p.x - j.z * p.y - u.z * p.z
        );
    }

    /** Fetch the descriptive text model from either a label or text holder. */
    public SeriesText getModel(EmptyElement parent) {
        SeriesText model = null;
        if (parent instanceof ChartLabelElement) {
            ChartLabelElement b = (ChartLabelElement) parent;
            if (b != null) {
                model = b.text;
            }
        } else if (parent instanceof TextHolder) {
            TextHolder b = (TextHolder) parent;
            if (b != null) {
                model = b.text;
            }
        }

        return model;
    }

    /** Resolve the second axis id of the chart type to its axis, if present. */
    public ChartAxis findSeries(ShapeRoot data, ChartBase type) {
        ChartAxis result = null;
        AxisId id = (AxisId) ArchiveCodec.itemAt((ArrayValue) type.axisIds, 1);

        if (id != null) {
            result = (ChartAxis) findItemByStyle(data, id.id);
        }

        return result;
    }

    /** Load the axis range metadata for the indexed axis from the legend/max buffers. */
    public void loadRanges(int index) {
        RangeSpec legend = null;
        legend = (RangeSpec) ArchiveCodec.itemAt((ArrayValue) legendNode, index);
        if (legend != null) {
            offsetX = legend.start;
            endValue = legend.end;
            cellSpacing = legend.step;
            // minValue receives the span (end - start), not the start. pointCount is span / step,
            // with a zero step treated as 1. For example, 0 to 10 by 2 gives 5.
            minValue = endValue - offsetX;
            pointCount = (float)(minValue / ((cellSpacing != 0.0f) ? cellSpacing : 1.0f));
        }

        legend = (RangeSpec) ArchiveCodec.itemAt((ArrayValue) maxBuffer, index);
        if (legend != null) {
            minValue2 = legend.start;
            // values must have more than index entries before this write.
            values[index] = legend.end;
            countY = legend.step;
            valueRange = values[index] - minValue2;
            // baseAngle receives the step count of the second range, computed the same way as
            // pointCount.
            baseAngle = (float)(valueRange / ((countY != 0.0f) ? countY : 1.0f));
        }
    }
}
