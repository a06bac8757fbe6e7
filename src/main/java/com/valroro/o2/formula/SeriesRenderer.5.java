package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.text.ArrayValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.ZMapValue;

/**
 * Holds chart layout state between calls. adjustZoom changes the axis step fields in place, and
 * layoutItems accumulates label sizes across categories.
 */
public class SeriesRenderer extends ZMapValue {
    public NodeList items = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0.0f;
    public float scale = 0.0f;
    public float depth = 0.0f;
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
    public boolean enabled = false;
    public boolean clockwise = false;
    public boolean drawBottom = false;
    public boolean animated = false;
    public int columnCount = 0;
    public boolean reversed3 = false;
    public boolean dirty = false;
    public float labelSpacing = 0.0f;
    public float bottomHeaderHeight = 0.0f;
    public float labelSize = 0.0f;
    public float bottomLabelWidth = 0.0f;
    public float minSize = 0.0f;
    public float bottomRowHeight = 0.0f;
    public float baseline = 0.0f;
    public float bottomTextHeight = 0.0f;
    public boolean reversed = false;
    public AxisSpec parent = null;
    public ChartAxis axis = null;
    public Geometry.Rect2 lastRect = null;
    public int layoutPhase = 0;

    // Builds the brush for a series from its shape properties; without any fill a two-stop
    // gradient derived from the default color is used.
    public Brush createDrawInfo(AxisSpec axisSpec, ChartBase chartBase, int defaultColor) {
        Brush brush = new Brush();
        Fill fill = null;
        Layout2 layout2 = null;
        ShapeProperties3 dataSource = getDataSource(axisSpec);
        boolean hasFill = false;
        boolean hasGradient = false;
        boolean hasOtherFill = false;
        boolean hasNoFill = false;
        boolean hasLine = false;
        GradientFillProps gradientFillProps = null;
        if (dataSource != null) {
            fill = dataSource != null ? dataSource.solidFill : null;
            if (fill != null) {
                hasFill = true;
            } else {
                hasFill = false;
            }
            if (dataSource != null) {
                gradientFillProps = dataSource.gradientFill;
            } else {
                gradientFillProps = null;
            }
            if (gradientFillProps != null) {
                hasGradient = true;
            } else {
                hasGradient = false;
            }
            hasOtherFill = false;
            if (dataSource != null) {
                hasNoFill = dataSource.noFill != null;
            }
            if (dataSource != null) {
                layout2 = dataSource.line;
            } else {
                layout2 = null;
            }
            if (layout2 != null) {
                hasLine = true;
            }
        }
        boolean isPie = (axisSpec instanceof PieSeries) || (axisSpec instanceof LineSeries);
        boolean isAxis = (axisSpec instanceof CategoryAxis) || (axisSpec instanceof ValueAxis) || (axisSpec instanceof ChartAxis);
        boolean isSeries = axisSpec instanceof SeriesElement;
        boolean isScatter = axisSpec instanceof ScatterSeries;
        boolean isShape = axisSpec instanceof ShapePropertiesElement;
        // Shape elements never take the default brush. With no fill of their own they keep the new
        // Brush unless line settings apply.
        boolean useDefault = !hasFill && !hasGradient && !hasOtherFill && !hasNoFill && !isShape;
        if (hasFill) {
            brush.lowLimit = resolveFill(chartBase, fill, defaultColor);
            brush.flags = 1;
        } else if (hasGradient) {
            GradientStopList stopList = gradientFillProps != null ? gradientFillProps.stopList : null;
            NodeList nodeList = stopList != null ? stopList.stops : null;
            float[] positions = new float[ArchiveCodec.countItems((ArrayValue) nodeList)];
            int[] colors = new int[ArchiveCodec.countItems((ArrayValue) nodeList)];
            for (int index = 0; index < ArchiveCodec.countItems((ArrayValue) nodeList); index++) {
                GradientStop3 stop = (GradientStop3) ArchiveCodec.itemAt((ArrayValue) nodeList, index);
                MutableString position = stop != null ? stop.position : null;
                // Stop positions are divided by 100000, so 50000 becomes 0.5. When reversed, only
                // the positions are mirrored; the colors keep their order.
                positions[reversed ? (ArchiveCodec.countItems((ArrayValue) nodeList) - 1) - index : index] = position.toFloat() / 100000.0f;
                colors[index] = resolveStopColor(chartBase, stop, defaultColor);
            }
            brush.setPalette(new PaletteData(colors, positions, ArchiveCodec.countItems((ArrayValue) nodeList)));
            brush.flags = 2;
        } else if (!hasOtherFill) {
            if (hasNoFill) {
                // No-fill is marked by flags 4 with this lowLimit value; the line branch below
                // sets the same pair.
                brush.lowLimit = -256;
                brush.flags = 4;
            } else if (useDefault) {
                if (!isLeafType(chartBase)) {
                    brush.lowLimit = defaultColor;
                    brush.flags = 1;
                } else if (isAxis && isSeries && isPie) {
                    brush.lowLimit = defaultColor;
                    brush.flags = 1;
                } else {
                    float[] positions = new float[2];
                    int[] colors = new int[2];
                    Color4 color = colorFromArgb(defaultColor);
                    float darken = 0.0f;
                    // Only pure white gets a darker second stop, with each channel minus 0.3. Any
                    // other color keeps its own value for the dark stop. The light stop adds 0.3
                    // to each channel, clamped to 1.
                    if (color.red == 1.0f && color.green == 1.0f && color.blue == 1.0f) {
                        darken = 0.3f;
                    }
                    float lightRed = (float) (color.red + 0.3 > 1.0 ? 1.0 : color.red + 0.3);
                    float lightGreen = (float) (color.green + 0.3 > 1.0 ? 1.0 : color.green + 0.3);
                    float lightBlue = (float) (color.blue + 0.3 > 1.0 ? 1.0 : color.blue + 0.3);
                    float lightAlpha = color.alpha * 255.0f;
                    float darkRed = (color.red - darken < 0.0f ? 0.0f : color.red - darken) * 255.0f;
                    float darkGreen = (color.green - darken < 0.0f ? 0.0f : color.green - darken) * 255.0f;
                    float darkBlue = (color.blue - darken < 0.0f ? 0.0f : color.blue - darken) * 255.0f;
                    float darkAlpha = 255.0f * color.alpha;
                    // Stops are packed with red in the top byte and alpha in the low byte. For
                    // example, red 0.5 lightens to 0.8, and 0.8 * 255 = 204 gives 0xCC000000
                    // before green, blue and alpha are added.
                    colors[0] = (((int) (lightRed * 255.0f)) & 255) << 24;
                    colors[0] = colors[0] | ((((int) (lightGreen * 255.0f)) & 255) << 16);
                    colors[0] = colors[0] | ((((int) (lightBlue * 255.0f)) & 255) << 8);
                    colors[0] = colors[0] | (((int) lightAlpha) & 255);
                    colors[1] = (((int) darkRed) & 255) << 24;
                    colors[1] = colors[1] | ((((int) darkGreen) & 255) << 16);
                    colors[1] = colors[1] | ((((int) darkBlue) & 255) << 8);
                    colors[1] = colors[1] | (((int) darkAlpha) & 255);
                    positions[0] = 0.0f;
                    positions[1] = 1.0f;
                    brush.lowLimit = defaultColor;
                    brush.setPalette(new PaletteData(colors, positions, 2));
                    brush.flags = 0;
                }
            }
        }
        // For pie, line, axis, series, scatter and shape elements, the line settings replace the
        // fill color and flags. For any other element they set only highLimit, the stroke color.
        if (hasLine) {
            Fill lineFill = layout2 != null ? layout2.solidFill : null;
            EmptyEffect emptyEffect = layout2 != null ? layout2.noFill : null;
            if (isPie || isAxis || isSeries || isScatter || isShape) {
                if (lineFill != null) {
                    brush.lowLimit = resolveFill(chartBase, lineFill, defaultColor);
                    brush.flags = 1;
                } else if (emptyEffect != null) {
                    brush.lowLimit = -256;
                    brush.flags = 4;
                }
            } else if (lineFill != null) {
                brush.highLimit = resolveFill(chartBase, lineFill, defaultColor);
            } else if (emptyEffect != null) {
                brush.highLimit = -256;
            }
        }
        return brush;
    }

    // Returns the axis of the plot area with the given id, or the last axis when none matches.
    public AxisSpec findItemByStyle(ChartBase chartBase, int id) {
        AxisSpec axisSpec = null;
        ChartSpace chartSpace = chartBase.chartSpace;
        if (chartSpace != null) {
            SeriesInfo seriesInfo = chartSpace.seriesInfo;
            if (seriesInfo != null) {
                PlotArea plotArea = seriesInfo.plotArea;
                if (plotArea != null) {
                    NodeList nodeList = plotArea.axes;
                    for (int index = 0; index < ArchiveCodec.countItems((ArrayValue) nodeList); index++) {
                        axisSpec = (AxisSpec) ArchiveCodec.itemAt((ArrayValue) nodeList, index);
                        int axisIdValue = 0;
                        // An axis without an axId counts as id 0.
                        AxisId axisId = axisSpec instanceof CategoryAxis ? ((CategoryAxis) axisSpec).axId : axisSpec instanceof ValueAxis ? ((ValueAxis) axisSpec).axId : axisSpec instanceof ChartAxis ? ((ChartAxis) axisSpec).axId : null;
                        if (axisId != null) {
                            axisIdValue = axisId.id;
                        }
                        if (axisIdValue == id) {
                            return (AxisSpec) ArchiveCodec.itemAt((ArrayValue) nodeList, index);
                        }
                    }
                    // With no match, the last axis in the list is returned. The result is null
                    // when the list is empty or the chart space, series info or plot area is
                    // missing.
                    return axisSpec;
                }
            }
        }
        return axisSpec;
    }

    /**
     * Resolves only the first axis id of the category. Returns null unless the item found is a
     * category, value or chart axis. Because findItemByStyle falls back to the last axis, an
     * unknown id can still yield an axis.
     */
    public AxisSpec findOwnerItem(ChartBase chartBase, Category category) {
        AxisId axisId = (AxisId) ArchiveCodec.itemAt((ArrayValue) category.axisIds, 0);
        if (axisId != null) {
            AxisSpec axisSpec = findItemByStyle(chartBase, axisId.id);
            if (axisSpec instanceof CategoryAxis) {
                return (CategoryAxis) axisSpec;
            }
            if (axisSpec instanceof ValueAxis) {
                return (ValueAxis) axisSpec;
            }
            if (axisSpec instanceof ChartAxis) {
                return (ChartAxis) axisSpec;
            }
        }
        return null;
    }

    /**
     * Returns the text properties of the listed label-bearing types. Titles read textProps, and
     * any other type gives null.
     */
    public TextBody5 getSettings(AxisSpec axisSpec) {
        TextBody5 textBody5 = null;
        if (axisSpec instanceof CategoryAxis) {
            CategoryAxis categoryAxis = (CategoryAxis) axisSpec;
            if (categoryAxis != null) {
                textBody5 = categoryAxis.txPr;
            }
        } else if (axisSpec instanceof ChartSpace) {
            ChartSpace chartSpace = (ChartSpace) axisSpec;
            if (chartSpace != null) {
                textBody5 = chartSpace.txPr;
            }
        } else if (axisSpec instanceof ValueAxis) {
            ValueAxis valueAxis = (ValueAxis) axisSpec;
            if (valueAxis != null) {
                textBody5 = valueAxis.txPr;
            }
        } else if (axisSpec instanceof DataLabels) {
            DataLabels dataLabels = (DataLabels) axisSpec;
            if (dataLabels != null) {
                textBody5 = dataLabels.txPr;
            }
        } else if (axisSpec instanceof AxisModel) {
            AxisModel axisModel = (AxisModel) axisSpec;
            if (axisModel != null) {
                textBody5 = axisModel.txPr;
            }
        } else if (axisSpec instanceof ChartLabelElement) {
            ChartLabelElement chartLabelElement = (ChartLabelElement) axisSpec;
            if (chartLabelElement != null) {
                textBody5 = chartLabelElement.txPr;
            }
        } else if (axisSpec instanceof TitleElement) {
            TitleElement titleElement = (TitleElement) axisSpec;
            if (titleElement != null) {
                textBody5 = titleElement.textProps;
            }
        } else if (axisSpec instanceof ChartAxis) {
            ChartAxis chartAxis = (ChartAxis) axisSpec;
            if (chartAxis != null) {
                textBody5 = chartAxis.txPr;
            }
        }
        return textBody5;
    }

    /**
     * Strokes the plot's outline between points on a circle of radius length around centerX,
     * centerY and the points at endX, centerY minus or plus halfGap. sin gives x and cos gives y,
     * so angle 0 points along +y. Nothing is drawn unless the outline is visible; the color is the
     * plot brush's highLimit.
     */
    public void drawMarker(float centerX, float endX, float length, float halfGap, float centerY, float startAngle, float endAngle, Geometry.Graphics graphics, ChartBase chartBase, Plot plot) {
        if (plot.style != null && plot.style.outline != null && plot.style.outline.visible) {
            float startX = (((float) MathUtil.sin(startAngle)) * length) + centerX;
            float startY = (((float) MathUtil.cos(startAngle)) * length) + centerY;
            float otherX = (((float) MathUtil.sin(endAngle)) * length) + centerX;
            float otherY = (((float) MathUtil.cos(endAngle)) * length) + centerY;
            Geometry.Path2 path = graphics.getPath();
            path.lineTo(startX, startY);
            path.moveTo(endX, centerY - halfGap);
            Geometry.Path2 path2 = graphics.getPath();
            path2.lineTo(otherX, otherY);
            path2.moveTo(endX, centerY + halfGap);
            graphics.setStrokeColor(resolveBrush(chartBase, plot).highLimit);
            graphics.fillPath(path);
            graphics.fillPath(path2);
        }
    }

    // Widens the step of the axis until one step is at least minSpacing long.
    public void adjustZoom(int index, float length, float minSpacing, boolean secondary) {
        // The secondary axis works on baseAngle, countY, values[index] and minValue2. The primary
        // axis works on pointCount, cellSpacing, endValue and offsetX.
        float spacing = length / (secondary ? baseAngle : pointCount);
        if (secondary) {
            // Each pass grows the step. A step whose leading digit is 2 is multiplied by 3.5 on a
            // value axis or by 2.5 otherwise, and any other step is doubled: 1, 2, 5, 10 on other
            // axes and 1, 2, 7, 14 on a value axis. The loop stops unless the step is positive,
            // which log10 needs, and more than one step remains.
            while (minSpacing > spacing && countY > 0.0f && baseAngle > 1.0f) {
                int leadingDigit = (int) (countY / MathUtil.pow(10.0, MathUtil.floor(MathUtil.log10(countY))));
                float factor = (float) (parent instanceof ValueAxis ? 3.5 : 2.5);
                countY = leadingDigit == 2 ? factor * countY : countY * 2.0f;
                float steps = values[index] / (countY != 0.0f ? countY : 1.0f);
                float wholeSteps;
                if (parent instanceof ValueAxis) {
                    wholeSteps = (float) MathUtil.ceil(steps);
                } else {
                    wholeSteps = (float) MathUtil.floor(steps);
                }
                // The end value is kept when the step count is within 0.0001 of its rounded value.
                // Otherwise it moves to the multiple of the new step just above the rounded count.
                values[index] = steps - wholeSteps < 0.0001 ? values[index] : (wholeSteps + 1.0f) * countY;
                // The minimum is floored to a multiple of the new step, so the range spans whole
                // steps. For example, 3 with step 5 becomes 0.
                minValue2 = (float) (MathUtil.floor(minValue2 / countY) * countY);
                valueRange = values[index] - minValue2;
                baseAngle = valueRange / (countY != 0.0f ? countY : 1.0f);
                spacing = length / (baseAngle != 0.0f ? baseAngle : 1.0f);
            }
        } else {
            while (minSpacing > spacing && cellSpacing > 0.0f && pointCount > 1.0f) {
                int leadingDigit = (int) (cellSpacing / MathUtil.pow(10.0, MathUtil.floor(MathUtil.log10(cellSpacing))));
                float factor = (float) (parent instanceof ValueAxis ? 3.5 : 2.5);
                cellSpacing = leadingDigit == 2 ? factor * cellSpacing : cellSpacing * 2.0f;
                float steps = endValue / (cellSpacing != 0.0f ? cellSpacing : 1.0f);
                float wholeSteps;
                if (parent instanceof ValueAxis) {
                    wholeSteps = (float) MathUtil.ceil(steps);
                } else {
                    wholeSteps = (float) MathUtil.floor(steps);
                }
                endValue = steps - wholeSteps < 0.0001 ? endValue : (wholeSteps + 1.0f) * cellSpacing;
                offsetX = (float) (MathUtil.floor(offsetX / cellSpacing) * cellSpacing);
                minValue = endValue - offsetX;
                pointCount = minValue / (cellSpacing != 0.0f ? cellSpacing : 1.0f);
                spacing = length / (pointCount != 0.0f ? pointCount : 1.0f);
                // lastRect must be set before this loop iterates; layoutItems sets it for each
                // category. depth is its right edge divided by the step count.
                depth = lastRect.getRight() / (pointCount != 0.0f ? pointCount : 1.0f);
            }
        }
        // radius and lineWidth hold the step counts from the previous call. A change in either
        // releases the cached items, but only on the call for index 0.
        if (baseAngle != radius || pointCount != lineWidth) {
            if (ArchiveCodec.countItems((ArrayValue) items) > 0 && index == 0) {
                ArchiveCodec.isEmptyElements(items);
                if (items != null) {
                    items.release();
                    items = null;
                }
            }
            radius = baseAngle;
            lineWidth = pointCount;
        }
    }

    // Computes the plot rectangle for each category, leaving room for axis labels, titles and the legend.
    public void layoutItems(NodeList nodeList, ChartBase chartBase, Geometry.Graphics graphics, Geometry.Rect2 rect2) {
        // offsetX and minValue2 start near Integer.MAX_VALUE as a float. The label and title
        // accumulators restart at zero for each layout.
        this.offsetX = 2.14748365E9f;
        this.minValue2 = 2.14748365E9f;
        this.bottomHeaderHeight = 0.0f;
        this.labelSpacing = 0.0f;
        this.labelSize = 0.0f;
        this.bottomLabelWidth = 0.0f;
        this.minSize = 0.0f;
        this.bottomRowHeight = 0.0f;
        this.baseline = 0.0f;
        this.bottomTextHeight = 0.0f;
        this.layoutPhase = 1;
        rect2.getLeft();
        rect2.getTop();
        rect2.getRight();
        rect2.getBottom();
        boolean isVisible = isVisible(chartBase);
        int legendFlags = getLegendFlags(chartBase);
        // Gaps scale with the render scale: at scale 2 the tick gap is 10 and the title gap is 30.
        float innerGap = 3.0f * this.scale;
        float tickGap = 5.0f * this.scale;
        float outerGap = 3.0f * this.scale;
        float titleGap = 15.0f * this.scale;
        float extraGap = 0.0f;
        if (chartBase.plot != null) {
            extraGap = 10.0f * this.scale;
        }
        // Going by where space is reserved below, legendFlags 2 places the legend on the left, 0
        // on the right, 3 on top and 1 at the bottom.
        boolean sideLegend = legendFlags == 2 || legendFlags == 0;
        if (chartBase instanceof BarChart) {
            columnCount = ArchiveCodec.countItems((ArrayValue) chartBase.series);
        }
        Geometry.Rect2 labelBounds = layoutLabels(graphics, chartBase, rect2, sideLegend);
        // Legend width is reserved only for a side legend that isVisible reports as false. Legend
        // height is reserved only when the legend is neither at a side nor visible.
        float right = (sideLegend && !isVisible) ? labelBounds.getRight() : 0.0f;
        float bottom = (sideLegend || isVisible) ? 0.0f : labelBounds.getBottom();
        PointFormat pointFormat = chartBase != null ? chartBase.pointFormat : null;
        Legend legend = pointFormat != null ? pointFormat.legend : null;
        LegendEntries legendEntries = legend != null ? legend.legendEntries : null;
        boolean hasLayout = legendEntries != null;
        int countItems = ArchiveCodec.countItems((ArrayValue) nodeList);
        // Label and title sizes are running maxima over the categories seen so far, so category i
        // is laid out with margins taken from categories 0 to i, and later categories can only
        // widen them.
        for (int i = 0; i < countItems; i++) {
            Category category = (Category) ArchiveCodec.elementAt(nodeList, i);
            prepare(graphics, chartBase, category, i, false);
            TitleElement parentTitle = parent instanceof CategoryAxis ? ((CategoryAxis) parent).title : parent instanceof ValueAxis ? ((ValueAxis) parent).title : parent instanceof ChartAxis ? ((ChartAxis) parent).title : null;
            Geometry.Size parentTitleSize = layoutText(graphics, getSettings(parentTitle), placeText(parentTitle, graphics, chartBase, category, scale, false));
            Geometry.Size axisTitleSize = layoutText(graphics, getSettings(axis != null ? axis.title : null), placeText(axis != null ? axis.title : null, graphics, chartBase, category, scale, false));
            if (enabled) {
                float extent = measureAxisExtent(graphics, chartBase, category, reversed ? parent : axis, i);
                labelSize = MathUtil.max(labelSize, dirty ? extent : 0.0f);
                baseline = (!reversed ? axisTitleSize : parentTitleSize).getHeight();
            } else if (clockwise) {
                float extent = measureAxisExtent(graphics, chartBase, category, reversed ? parent : axis, i);
                bottomLabelWidth = MathUtil.max(bottomLabelWidth, dirty ? extent : 0.0f);
                bottomTextHeight = (!reversed ? axisTitleSize : parentTitleSize).getHeight();
            }
            // With labels, the margin is the label size plus the three gaps, e.g. 40 + 3 + 5 + 3 =
            // 51 at scale 1. Without labels, only the outer gap is kept.
            float leftLabelSpace = labelSize > 0.0f ? labelSize + innerGap + tickGap + outerGap : outerGap;
            float leftTitleSpace = baseline > 0.0f ? baseline + titleGap : 0.0f;
            float rightLabelSpace = bottomLabelWidth > 0.0f ? bottomLabelWidth + innerGap + tickGap + outerGap : outerGap;
            float rightTitleSpace = bottomTextHeight > 0.0f ? bottomTextHeight + titleGap : 0.0f;
            float plotX;
            float plotWidth;
            if (hasLayout) {
                XExtent xExtent = legendEntries != null ? legendEntries.titleElement : null;
                WidthExtent widthExtent = legendEntries != null ? legendEntries.valueElement : null;
                float left = rect2.getLeft();
                float width = rect2.getRight();
                // Manual layout values are fractions of the rect. For example, x 0.1 with left 0
                // and getRight() 500 places the plot at 50.
                plotX = xExtent.extent.toFloat() * width + left;
                float fullWidth = rect2.getRight();
                float layoutWidth = widthExtent.extent.toFloat() * fullWidth;
                // When the left labels would cross the rect's left edge, the plot is pushed right
                // past the label and title space.
                if (plotX - leftLabelSpace - innerGap - tickGap < rect2.getLeft()) {
                    plotX = leftLabelSpace + (leftTitleSpace + rect2.getLeft());
                }
                // The width is cut to fit only for a right-side legend (flags 0). Otherwise the
                // manual width is kept even when it runs past the right edge.
                plotWidth = rect2.getRight() - right < plotX + layoutWidth && legendFlags == 0 ? rect2.getRight() - right - plotX - rightLabelSpace - rightTitleSpace : layoutWidth;
            } else {
                float rightLegendSpace = legendFlags == 0 ? 2.0f * extraGap + right : 0.0f;
                plotX = leftLabelSpace + (leftTitleSpace + ((legendFlags == 2 ? 2.0f * extraGap + right : 0.0f) + rect2.getLeft()));
                plotWidth = rect2.getLeft() + rect2.getRight() - plotX - rightLabelSpace - rightTitleSpace - rightLegendSpace;
            }
            float stepWidth = plotWidth / (pointCount != 0.0f ? pointCount : 1.0f);
            // Items on a value axis get 1.75 times the step width.
            drawItems(graphics, chartBase, category, (float) (parent instanceof ValueAxis ? 1.75 : 1.0) * stepWidth);
            if (animated) {
                float offset = measureItemOffset(graphics, chartBase, category, stepWidth, scale);
                labelSpacing = MathUtil.max(labelSpacing, this.reversed3 ? offset : 0.0f);
                if (reversed) {
                    parentTitleSize = axisTitleSize;
                }
                minSize = parentTitleSize.getHeight();
            } else if (drawBottom) {
                float offset = measureItemOffset(graphics, chartBase, category, stepWidth, scale);
                bottomHeaderHeight = MathUtil.max(bottomHeaderHeight, this.reversed3 ? offset : 0.0f);
                if (reversed) {
                    parentTitleSize = axisTitleSize;
                }
                bottomRowHeight = parentTitleSize.getHeight();
            }
            float topLabelSpace = bottomHeaderHeight > 0.0f ? bottomHeaderHeight + innerGap + tickGap + outerGap : outerGap;
            float topTitleSpace = bottomRowHeight > 0.0f ? bottomRowHeight + titleGap : 0.0f;
            float bottomLabelSpace = labelSpacing > 0.0f ? labelSpacing + innerGap + tickGap + outerGap : outerGap;
            float bottomTitleSpace = minSize > 0.0f ? minSize + titleGap : 0.0f;
            float plotY;
            float plotHeight;
            if (hasLayout) {
                YExtent yExtent = legendEntries != null ? legendEntries.markerElement : null;
                HeightExtent heightExtent = legendEntries != null ? legendEntries.shapeBody : null;
                float top = rect2.getTop();
                float height = rect2.getBottom();
                plotY = top + yExtent.extent.toFloat() * height - (chartBase.stacked ? 0.02f : 0.01f);
                float fullHeight = rect2.getBottom();
                float layoutHeight = heightExtent.extent.toFloat() * fullHeight;
                // The height is cut when the plot plus its label and title margins would pass
                // getBottom().
                plotHeight = plotY + layoutHeight + bottomLabelSpace + topLabelSpace + bottomTitleSpace + topTitleSpace > rect2.getBottom() ? rect2.getBottom() - plotY - bottomLabelSpace - bottomTitleSpace - topLabelSpace - topTitleSpace : layoutHeight;
            } else {
                Geometry.Rect2 computeLabelBounds = computeLabelBounds(graphics, rect2, chartBase, scale);
                // A gap of 12 scaled units is added above the plot unless the chart is auto
                // scaled.
                float axisGap = isAutoScaled(chartBase) ? 0.0f : 12.0f * scale;
                float labelOffset = computeLabelBounds.getTop() - rect2.getTop();
                float labelHeight = computeLabelBounds.getBottom();
                float topLegendGap = legendFlags == 3 ? 12.0f * scale : 0.0f;
                float topLegendSpace = legendFlags == 3 ? bottom : 0.0f;
                float bottomLegendSpace = legendFlags == 1 ? bottom : 0.0f;
                plotY = topTitleSpace + (topLabelSpace + (axisGap + rect2.getTop() + labelOffset + labelHeight + topLegendGap + topLegendSpace));
                plotHeight = rect2.getTop() + rect2.getBottom() - plotY - bottomLabelSpace - bottomTitleSpace - bottomLegendSpace;
            }
            // adjustZoom reads lastRect to derive depth, so it must be set before the category is
            // laid out.
            lastRect = new Geometry.Rect2(plotX, plotY, plotWidth, plotHeight);
            layoutCategory(graphics, chartBase, category, i);
        }
    }
}
