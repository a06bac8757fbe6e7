package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Lays out chart labels and a projected 3D plot box, and collects the faces it creates in items.
 */
public class SeriesRenderer extends BaseValue {

    public NodeList items = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0;
    /**
     * Multiplier for every fixed distance in layoutLabels.
     */
    public float scale = 0;
    public float depth = 0;
    public float cellSpacing = 0;
    public float lineWidth = 0;
    public float minValue2 = 0;
    public float[] values = null;
    public boolean stacked2 = false;
    /**
     * Number of text runs measured per bar category.
     */
    public int columnCount = 0;
    /**
     * Only takes effect together with chart.inverted.
     */
    public boolean reversed = false;

    public Geometry.Rect2 layoutLabels(Geometry.TextMeasurer textMeasurer,
                                       ChartBase chart,
                                       Geometry.Rect2 rect2,
                                       boolean horizontal) {
        // Fixed distances are multiplied by scale, so the margin is 7 units at scale 1.
        float margin = 7 * scale;
        float rectLeft = rect2.getLeft();
        float rectTop = rect2.getTop();
        float rectWidth = 0.0f;
        float rectHeight = 0.0f;
        // Without a chart, or with autoLayout off, the result keeps rect2's left and top with zero
        // width and height.
        if (chart != null && chart.autoLayout) {
            PointFormat pointFormat = (chart != null ? chart.format : null);
            Bounds bounds = (pointFormat != null ? pointFormat.bounds : null);
            if (bounds != null) {
                // manual layout, given as fractions of the available rectangle
                float boundsLeft = (float) bounds.getLeft();
                float boundsTop = (float) bounds.getTop();
                float boundsWidth = (float) bounds.getWidth();
                float boundsHeight = (float) bounds.getHeight();
                // Bounds are fractions, with rect2.getRight() and getBottom() acting as the
                // available width and height. A left fraction of 0.1 on a width of 500 shifts the
                // box by 50.
                rectLeft += boundsLeft * rect2.getRight();
                rectTop += rect2.getBottom() * boundsTop;
                rectWidth = boundsWidth * rect2.getRight();
                rectHeight = rect2.getBottom() * boundsHeight;
            } else {
                float contentWidth = 7 * scale;
                float padding = 5 * scale;
                ChartSpace chartSpace = (chart != null ? chart.chartSpace : null);
                SeriesInfo seriesInfo = (chartSpace != null ? chartSpace.seriesInfo : null);
                AxisModel axisModel = (seriesInfo != null ? seriesInfo.axisModel : null);
                Geometry.TextStyle textStyle1 = axisTextStyle(axisModel, textMeasurer, chart, null, scale, false);
                float gap = 0.5f * axisTextSpan(axisModel, textMeasurer, chart, null, scale);
                NodeList nodeList = getPlotNode(chart);
                // bit n is set when entry n has custom text and gets an extra trendline entry
                int maxFlag = 0;
                float contentHeight;
                if (chart instanceof BarChart) {
                    int itemCount = ArchiveCodec.countItems((ArrayValue) nodeList);
                    contentHeight = padding;
                    for (int categoryIndex = 0; categoryIndex < itemCount; ++categoryIndex) {
                        Category category = (Category) ArchiveCodec.itemAt2(nodeList, categoryIndex);
                        LabelEntry labelEntry = (LabelEntry) ArchiveCodec.itemAt(
                                category != null ? category.entries : null, 0);
                        LabelInfo labelInfo = (labelEntry != null ? labelEntry.labelInfo : null);
                        LabelStyle labelStyle = (labelInfo != null ? labelInfo.style : null);
                        LabelText strCache = (labelStyle != null ? labelStyle.strCache : null);
                        NodeList nodeList3 = (strCache != null ? strCache.runs : null);
                        // Only the first entry of each category is read, and exactly columnCount
                        // runs are measured from it.
                        for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
                            TextRun2 textRun = (TextRun2) ArchiveCodec.itemAt((ArrayValue) nodeList3, columnIndex);
                            TextValue textValue = (textRun != null ? textRun.textValue : null);
                            MutableString text = (textValue != null ? textValue.value : null);
                            if (text == null) {
                                // Runs without text are labelled by their 1-based column number.
                                text = ArchiveCodec.formatString("%d", columnIndex + 1);
                            }
                            Geometry.Size size = measureLabel(textMeasurer, text, textStyle1);
                            float width = size.getWidth();
                            float height = size.getHeight();
                            // 0.5f * height * 2.0f is just height. Each entry takes its text width
                            // plus one text height plus the gap, so width 40, height 10 and gap 4
                            // give 54.
                            float extra = width + (0.5f * height * 2.0f + gap);
                            // Horizontal layouts stack entries: width is the widest entry, and
                            // heights add up with one gap each. Otherwise entries sit side by
                            // side, widths add, and height is the tallest entry.
                            if (horizontal) {
                                contentWidth = MathUtil.max(contentWidth, extra);
                                contentHeight += height + gap;
                            } else {
                                contentWidth += extra;
                                contentHeight = MathUtil.max(contentHeight, height);
                            }
                        }
                    }
                } else if (nodeList != null) {
                    int itemCount = ArchiveCodec.countItems((ArrayValue) nodeList);
                    contentHeight = padding;
                    for (int categoryIndex = 0; categoryIndex < itemCount; ++categoryIndex) {
                        Category category = (Category) ArchiveCodec.itemAt2(nodeList, categoryIndex);
                        NodeList nodeList2 = (category != null ? category.entries : null);
                        int count = ArchiveCodec.countItems((ArrayValue) nodeList2);
                        for (int entryIndex = 0; entryIndex < count; ++entryIndex) {
                            LabelEntry labelEntry = (LabelEntry) ArchiveCodec.itemAt2(nodeList2, entryIndex);
                            // The flag is set by entry index and is not reset between categories,
                            // so later categories also run the second pass. Java masks the shift
                            // count to five bits, so index 32 shares bit 0.
                            maxFlag |= (labelEntry.customText != null ? 1 : 0) << entryIndex;
                            LabelData labelData = (labelEntry != null ? labelEntry.labelData : null);
                            LabelStyle refStr = (labelData != null ? labelData.stringRef : null);
                            LabelText strCache = (refStr != null ? refStr.strCache : null);
                            MutableString displayText;
                            if (strCache != null) {
                                TextRun2 textRun = (TextRun2) ArchiveCodec.itemAt(
                                        strCache != null ? strCache.runs : null, 0);
                                TextValue textValue = (textRun != null ? textRun.textValue : null);
                                displayText = (textValue != null ? textValue.value : null);
                            } else {
                                LabelValue litValue = (labelData != null ? labelData.literal : null);
                                displayText = (litValue != null ? litValue.value : null);
                            }
                            TextBuilder pointLabel = ArchiveCodec.newStringBuilder();
                            MutableString indexStr = ArchiveCodec.formatString("%d", entryIndex + 1);
                            // Without cached or literal text, the label becomes "Series" followed
                            // by the 1-based entry number.
                            if (displayText == null) {
                                if (pointLabel == null) {
                                    pointLabel = new TextBuilder();
                                }
                                ArchiveCodec.appendIfNotNull(pointLabel, new MutableString("Series"));
                                if (pointLabel == null) {
                                    pointLabel = new TextBuilder();
                                }
                                ArchiveCodec.appendIfNotNull(pointLabel, indexStr);
                                displayText = pointLabel;
                            }
                            Geometry.Size size = measureLabel(textMeasurer, displayText, textStyle1);
                            // Release only after measuring, since displayText may be this builder.
                            if (pointLabel != null) {
                                pointLabel.release();
                            }
                            if (indexStr != null) {
                                indexStr.release();
                            }
                            float width = size.getWidth();
                            float height = size.getHeight();
                            float entryWidth = width + (0.5f * height * 2.0f + gap);
                            if (horizontal) {
                                contentWidth = MathUtil.max(contentWidth, entryWidth);
                                contentHeight = height + gap + contentHeight;
                            } else {
                                contentWidth += entryWidth;
                                contentHeight = MathUtil.max(contentHeight, height);
                            }
                        }
                        // Second pass: for every flagged index in this category, one more entry is
                        // measured and accumulated like the others.
                        if (maxFlag != 0) {
                            for (int entryIndex = 0; entryIndex < ArchiveCodec.countItems((ArrayValue) nodeList2); ++entryIndex) {
                                if ((1 << entryIndex & maxFlag) != 0) {
                                    LabelEntry labelEntry = (LabelEntry) ArchiveCodec.itemAt((ArrayValue) nodeList2, entryIndex);
                                    LabelData labelData = (labelEntry != null ? labelEntry.labelData : null);
                                    LabelStyle refStr = (labelData != null ? labelData.stringRef : null);
                                    LabelText strCache = (refStr != null ? refStr.strCache : null);
                                    MutableString text2;
                                    if (strCache != null) {
                                        TextRun2 textRun = (TextRun2) ArchiveCodec.itemAt(
                                                strCache != null ? strCache.runs : null, 0);
                                        TextValue textValue = (textRun != null ? textRun.textValue : null);
                                        text2 = (textValue != null ? textValue.value : null);
                                    } else {
                                        LabelValue litValue = (labelData != null ? labelData.literal : null);
                                        text2 = (litValue != null ? litValue.value : null);
                                    }
                                    TextBuilder pointLabel = ArchiveCodec.newStringBuilder();
                                    if (pointLabel == null) {
                                        pointLabel = new TextBuilder();
                                    }
                                    ArchiveCodec.appendIfNotNull(pointLabel, new MutableString("Linear ("));
                                    if (pointLabel == null) {
                                        pointLabel = new TextBuilder();
                                    }
                                    ArchiveCodec.appendIfNotNull(pointLabel, text2);
                                    if (pointLabel == null) {
                                        pointLabel = new TextBuilder();
                                    }
                                    ArchiveCodec.appendIfNotNull(pointLabel, new MutableString("("));
                                    Geometry.Size size = measureLabel(textMeasurer, text2, textStyle1);
                                    if (pointLabel != null) {
                                        pointLabel.release();
                                    }
                                    float width = size.getWidth();
                                    float height = size.getHeight();
                                    float extra = width + (0.5f * height * 2.0f + gap);
                                    if (horizontal) {
                                        contentWidth = MathUtil.max(contentWidth, extra);
                                        contentHeight += height + gap;
                                    } else {
                                        contentWidth += extra;
                                        contentHeight = MathUtil.max(contentHeight, height);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    contentHeight = padding;
                }
                Geometry.Rect2 ownRect2 = computeLabelBounds(textMeasurer, rect2, chart, scale);
                float labelOffset = ownRect2.getTop() - rect2.getTop();
                float labelHeight = ownRect2.getBottom();
                float legendOffset = 11 * scale;
                int legendPos = getLegendFlags(chart);
                // Width gets 4 percent slack but is capped at 80 percent of the available width.
                // Content 300 in 500 gives min(312, 400) = 312.
                rectWidth = MathUtil.min(1.04f * contentWidth, rect2.getRight() * (1.0f - 0.1f * 2.0f));
                // contentHeight already started at one padding. Horizontal layouts drop the gap
                // that follows the last entry.
                rectHeight = padding + contentHeight + padding - (horizontal ? gap : 0.0f);
                // Position 2 aligns to the left margin and any other position to the right. This x
                // is used only for horizontal layouts; other layouts are centred.
                float alignedX = (legendPos == 2 ? margin : rect2.getRight() - rectWidth - margin);
                float leftX = (!horizontal ? (float) (0.5 * (rect2.getRight() - rectWidth)) : alignedX);
                // Position 3 places the box below the label area plus 11 scaled units. Position 1
                // puts it against the bottom, and anything else is centred vertically.
                float centeredY = (legendPos == 3
                        ? labelOffset + labelHeight + legendOffset
                        : (float) (0.5 * (rect2.getBottom() - rectHeight)));
                float topY = (legendPos == 1 ? rect2.getBottom() - rectHeight : centeredY);
                // Positions so far are relative to rect2; its origin is added last.
                rectLeft = leftX + rectLeft;
                rectTop = topY + rectTop;
            }
        }
        return new Geometry.Rect2(rectLeft, rectTop, rectWidth, rectHeight);
    }

    public Geometry.Rect2 computeBounds(Point3D[] box, Point3D[] camera) {
        float left = 0.0f;
        float bottom = 0.0f;
        float invWidth = 1.0f;
        float invHeight = 1.0f;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        float offsetX = 0.0f;
        float offsetY = 0.0f;

        if (box != null) {
            // project the eight corners of the box onto the screen plane
            Point2D[] projected = new Point2D[8];
            // box holds an origin corner and the size along each axis. Index 7 is the opposite
            // corner.
            Point3D origin = box[0];
            Point3D dims = box[1];
            float x = dims.x;
            float y = dims.y;
            float z = dims.z;
            projected[0] = projectPoint(origin, camera);
            projected[1] = projectPoint(createVec3(origin.x + x, origin.y, origin.z), camera);
            projected[2] = projectPoint(createVec3(origin.x, origin.y + y, origin.z), camera);
            projected[3] = projectPoint(createVec3(origin.x + x, origin.y + y, origin.z), camera);
            projected[4] = projectPoint(createVec3(origin.x, origin.y, origin.z + z), camera);
            projected[5] = projectPoint(createVec3(origin.x + x, origin.y, origin.z + z), camera);
            projected[6] = projectPoint(createVec3(origin.x, origin.y + y, origin.z + z), camera);
            projected[7] = projectPoint(createVec3(x + origin.x, y + origin.y, origin.z + z), camera);

            // Extremes start at 1 and 0 rather than at the first corner, so the minimum never
            // exceeds 1 and the maximum is never below 0.
            left = 1.0f;
            bottom = 1.0f;
            float right = 0.0f;
            float top = 0.0f;

            for (int index = 0; index < 8; ++index) {
                left = MathUtil.min(left, projected[index].x);
                bottom = MathUtil.min(bottom, projected[index].y);
                right = MathUtil.max(right, projected[index].x);
                top = MathUtil.max(top, projected[index].y);
            }

            // Invert the projected extents so they scale onto the unit square. A zero extent gives
            // infinity in float arithmetic. The larger inverse marks the shorter side, and only
            // that side's scale below is reduced, to the ratio of the two extents; the square root
            // of the square is just the absolute ratio. Example: extents 2 by 1 give inverses 0.5
            // and 1. scaleY becomes 0.5, and both final factors are 0.5, so the aspect ratio
            // survives.
            invWidth = 1.0f / (right - left);
            invHeight = 1.0f / (top - bottom);
            // shrink the larger scale so the projected box keeps its aspect ratio
            scaleX = (float) (MathUtil.max(invWidth, invHeight) == invWidth
                    ? MathUtil.sqrt(MathUtil.pow((right - left) / (top - bottom), 2.0))
                    : 1.0);
            scaleY = (float) (MathUtil.max(invWidth, invHeight) == invHeight
                    ? MathUtil.sqrt(MathUtil.pow((top - bottom) / (right - left), 2.0))
                    : 1.0);
            // The reduced axis is centred: a scale of 0.5 leaves an offset of 0.25 on each side.
            offsetX = (1.0f - scaleX) * 0.5f;
            offsetY = 0.5f * (1.0f - scaleY);
        }

        // Without a box the result is the identity mapping, with offset 0 and factor 1. Otherwise
        // the first two values are the centring offset minus the projected minimum, and the last
        // two are the per-axis factors.
        return new Geometry.Rect2(offsetX - left, offsetY - bottom, scaleX * invWidth, scaleY * invHeight);
    }

    public Geometry.Size measureLabel(Geometry.TextMeasurer textMeasurer,
                                      MutableString mutableString,
                                      Geometry.TextStyle textStyle) {
        // A null string measures as zero size, so such an entry contributes only the gap.
        if (mutableString != null) {
            return textMeasurer.measureText(mutableString, textStyle);
        }
        return new Geometry.Size(0.0f, 0.0f);
    }

    public Face3D createFace(Point3D lineCoordsListX,
                             Point3D lineCoordsListY,
                             Point3D gradientEndPoint,
                             Point3D gradientStartPoint,
                             Brush brush) {
        Face3D facePath2D = new Face3D();

        facePath2D.setPrimary(lineCoordsListX);
        facePath2D.setSecondary(lineCoordsListY);
        facePath2D.setTertiary(gradientEndPoint);
        facePath2D.setQuaternary(gradientStartPoint);

        // The centroid is the plain average of the four corners.
        Point3D point3D = createVec3(
                (lineCoordsListX.x + lineCoordsListY.x + gradientEndPoint.x + gradientStartPoint.x) / 4.0f,
                (lineCoordsListX.y + lineCoordsListY.y + gradientEndPoint.y + gradientStartPoint.y) / 4.0f,
                (lineCoordsListX.z + lineCoordsListY.z + gradientEndPoint.z + gradientStartPoint.z) / 4.0f
        );

        // The default normal is (second − first) × (third − first), so its sign follows the corner
        // order.
        Point3D vec3Start = subtract(lineCoordsListY, lineCoordsListX);
        Point3D vec3End = subtract(gradientEndPoint, lineCoordsListX);

        Point3D crossProduct = cross(vec3Start, vec3End);

        // pick two non-degenerate edges for the face normal when corners coincide
        if (lineCoordsListX.x == lineCoordsListY.x && lineCoordsListX.y == lineCoordsListY.y && lineCoordsListX.z == lineCoordsListY.z) {
            // If the first two corners coincide, the first edge is zero, so use the fourth and
            // third corners instead. Comparisons are exact, so nearly equal corners do not trigger
            // this.
            crossProduct = cross(subtract(gradientStartPoint, lineCoordsListX), subtract(gradientEndPoint, lineCoordsListX));
        }

        if (lineCoordsListY.x == gradientEndPoint.x && lineCoordsListY.y == gradientEndPoint.y && lineCoordsListY.z == gradientEndPoint.z
                || gradientEndPoint.x == gradientStartPoint.x && gradientEndPoint.y == gradientStartPoint.y && gradientEndPoint.z == gradientStartPoint.z) {
            // If the second and third corners coincide, or the third and fourth, use the second
            // and fourth corners instead. This check runs last, so it overrides the previous
            // fallback when both apply.
            crossProduct = cross(subtract(lineCoordsListY, lineCoordsListX), subtract(gradientStartPoint, lineCoordsListX));
        }

        facePath2D.setExtra(normalize(crossProduct));
        facePath2D.setFooter(point3D);
        facePath2D.setStyle(brush);
        facePath2D.setLocked(true);

        // Every created face is appended to items as well as returned.
        ArchiveCodec.appendItem(items, facePath2D, false);
        return facePath2D;
    }

    public Point2D computeRange(ChartBase chart,
                                float min,
                                float max,
                                float step) {
        float rangeSpan = max - min;
        // chart is only dereferenced when reversed is set. With both reversed and chart.inverted,
        // no padding and no rounding are applied.
        boolean reversedFlag = reversed && chart.inverted;
        float padding = 0.05f * rangeSpan;
        if (!reversedFlag) {
            max = padding + max;
        }
        if (step == 0.0f) {
            // A zero step is derived from min and the padded max.
            step = (float) computeTickStep((double) min, (double) max);
        }
        float ratio = max / step;
        float floorRatio = (float) MathUtil.floor(ratio);
        float maxValue;
        boolean closeToFull = (ratio - floorRatio) < 0.0001;
        // round the upper end up to a whole number of steps
        if (!reversedFlag && !closeToFull) {
            // Round the padded max up to the next multiple of step. With min 0, max 93 and step
            // 10, padding gives 97.65, the ratio is 9.765 and the result is 100. A ratio within
            // 0.0001 above a whole number keeps max as it is.
            maxValue = (1.0f + floorRatio) * step;
        } else {
            maxValue = max;
        }
        // x carries the step and y the upper end.
        return createVec2(step, maxValue);
    }

    public Point2D projectPoint(Point3D point,
                                Point3D[] camera) {
        // Camera layout: 0 is a point on the projection plane, 1 its normal, 2 the screen origin,
        // 3 and 4 the screen axes, 5 the eye.
        Point3D planePoint = camera[0];
        Point3D planeNormal = camera[1];
        Point3D screenOrigin = camera[2];
        Point3D axisX = camera[3];
        Point3D axisY = camera[4];
        Point3D eye = camera[5];

        // intersect the ray from the eye through the point with the projection plane
        float t = dot(planeNormal, subtract(planePoint, eye))
                / dot(planeNormal, subtract(point, eye));

        // t scales the eye-to-point vector so it reaches the plane. A point whose offset from the
        // eye is parallel to the plane makes the denominator zero.
        float x = eye.x + (point.x - eye.x) * t;
        float y = eye.y + (point.y - eye.y) * t;
        float eyeZ = eye.z;

        Point3D local = subtract(createVec3(x, y, t * (point.z - eye.z) + eyeZ), screenOrigin);
        // Screen coordinates are the offset from screenOrigin projected onto each axis.
        return createVec2(dot(local, axisX), dot(local, axisY));
    }

    public Point3D computeSlice(ChartBase chart,
                                Category category,
                                float sourceValue,
                                float scaledValue,
                                boolean barMode,
                                AxisSpec axisSpec) {
        // A missing size gives a step of 0. The bound branches divide by step, so a 0 step yields
        // infinity or NaN there.
        float step = getSizeOrDefault(axisSpec, 0.0f);
        float baseStart = resolveValue(axisSpec, sourceValue);
        float baseEnd = scaledSize(axisSpec, scaledValue);

        boolean isBound = isBound(axisSpec);
        boolean hasSeries = hasSeriesName(axisSpec);
        boolean hasCategory = hasCategoryName(axisSpec);

        float start = accumulateOffsets(category, 0, baseStart);
        float end = accumulateOffsets(category, 1, baseEnd);

        // stacked2 is written on every call as a side effect.
        stacked2 = (hasSeries && hasCategory) || isBound;

        if (isBound) {
            if (!hasSeries && hasCategory) {
                // Keep end and move start down to a whole number of steps below it. When end is
                // exactly 1, start becomes 0 instead. With start 3, end 47 and step 10, ceil(4.4)
                // = 5 steps, so start is -3.
                start = (end == 1.0f
                        ? 0.0f
                        : end - (float) MathUtil.ceil((end - start) / step) * step);
            } else if (!(hasCategory || !hasSeries)) {
                // This branch is hasSeries without hasCategory: keep start and push end up to
                // whole steps.
                end = start + (float) MathUtil.ceil((end - start) / step) * step;
            } else if (!hasSeries && !hasCategory) {
                // Neither name: snap start down to a step multiple and clamp it. End comes from
                // the rounded range of the snapped value.
                float baseValue = (float) (MathUtil.floor(start / step) * step);
                start = clampValue(chart, category, baseValue, end);
                Point2D range = computeRange(chart, baseValue, end, step);
                end = range.y;
            }
        } else if (!hasSeries && hasCategory) {
            float baseValue = clampValue(chart, category, start, end);
            step = (float) computeTickStep((double) baseValue, (double) end);
            start = (float) (MathUtil.floor(baseValue / step) * step);
        } else if (!hasCategory && hasSeries) {
            // Order matters here. The second call receives the already rounded end, so when step
            // is 0 it derives its step from the new range.
            end = computeRange(chart, start, end, step).y;
            step = computeRange(chart, start, end, step).x;
        } else if (!hasSeries && !hasCategory) {
            start = clampValue(chart, category, start, end);
            end = computeRange(chart, start, end, step).y;
            if (barMode) {
                step = computeBarWidth(chart, start, scaledValue, step);
            } else {
                step = computeRange(chart, start, end, step).x;
            }
            // extend a positive start downwards so the axis spans ten steps
            if (start > 0.0f) {
                // Pad a positive start so the axis covers ten steps. With start 50, end 100 and
                // step 10 the span is 5 steps, so start drops by 50 to 0. A span of more than ten
                // steps makes the factor negative and raises start.
                start -= (float) (10.0 - MathUtil.round((end - start) / step)) * step;
            }
        } else if (hasSeries && hasCategory) {
            step = (float) computeTickStep((double) start, (double) end);
        }

        // x is start, y is end, z is step.
        return createVec3(start, end, step);
    }

    public Brush resolveBrush(ChartBase chart, Plot plot) {
        Brush brush = new Brush();
        brush.highLimit = 255;
        // Only the first annotation decides the colour; otherwise highLimit stays 255.
        if (ArchiveCodec.countItems((ArrayValue) plot.annotations) > 0) {
            Annotation2 annotation2 = (Annotation2) ArchiveCodec.itemAt((ArrayValue) plot.annotations, 0);
            if (annotation2 != null) {
                Marker marker = annotation2.marker;
                if (marker != null) {
                    Layout2 layout2 = (marker != null ? marker.layout : null);
                    if (layout2 != null) {
                        Fill fill = (layout2 != null ? layout2.fill : null);
                        if (fill != null) {
                            brush.highLimit = resolveFillColor(chart, fill, 255);
                        } else if ((layout2 != null ? layout2.label : null) != null) {
                            // A label without a fill gets this fixed value instead of a resolved
                            // colour.
                            brush.highLimit = 0xFFFFFF00;
                        }
                    }
                }
            }
        }

        return brush;
    }
}
