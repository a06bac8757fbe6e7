package com.valroro.o2.formula;

public class SeriesRenderer
        extends com.valroro.text.BaseValue {

    public com.valroro.text.NodeList faces  = null;
    public Geometry.Rect2 bounds  = null;
    public float originX  = 0.0f;
    public float scale  = 0.0f;
    public float depth  = 0.0f;
    public float offsetX  = 0.0f;
    public float minValue  = 0.0f;
    public float cellSpacing  = 0.0f;
    public float endValue  = 0.0f;
    public float lineWidth  = 0.0f;
    public float valueOffset  = 0.0f;
    public float valueRange  = 0.0f;
    public int rowCount  = 0;
    public int columnCount  = 0;
    public boolean stacked  = false;
    public boolean cumulative  = false;
    public boolean reversed  = false;
    public float dpi  = 0.0f;
    public ChartAxis axis  = null;
    public com.valroro.text.NodeList legendNode  = null;
    public com.valroro.text.NodeList maxBuffer  = null;
    public Vector3 [] corners  = null;

    public void
    drawCells(Geometry.Graphics
              graphics,
              Vector3
              position,
              boolean
              refresh,
              boolean
              clipEnabled) {
        // corners[5] is the pivot for both the draw order and each face's normal.
        Vector3 pivot = this.corners[5];
        Vector3 offset = transform(createVec3(1.0f, 1.0f, 0.0f), this.corners);
        int [] sortedIndices = sortIndices(pivot);
        graphics.restore();
        for (int i = 0; i < com.valroro.datetime.ArchiveCodec.countItems(this.faces); i += 1) {
            ShapeStyleHolder shape =
                    ((ShapeStyleHolder)
                    com.valroro.datetime.ArchiveCodec.itemAt(this.faces,
                                                                        sortedIndices[i]));
            Vector3 [] quad = {
                shape.getPrimary(),
                shape.getSecondary(),
                shape.getTertiary(),
                shape.getQuaternary()
            };
            Vector3 normal = normalize(subtract(pivot, shape.getFooter()));
            ChartLineFormat format =
                    ((shape != (ShapeStyleHolder)null)
                     ? shape.style
                     : (ChartLineFormat)null);
            float depth = dot(shape.getExtra(), normal);
            // With clipping on, a face is drawn only when getExtra() points against the normal
            // (negative dot), but linked and enabled faces are drawn regardless. With clipping off
            // every face is drawn.
            if ((clipEnabled ? depth < 0.0f : true) ||
                (shape.isLinked() || shape.isEnabled())) {
                FloatPointRecord [] points =
                        new FloatPointRecord[4];
                for (int k = 0; k < 4; k += 1) {
                    points[k] = toScreenPoint(quad[k]);
                }
                Geometry.Path2 path =
                        createQuadPath(graphics, points[0], points[1], points[2], points[3]);
                if (shape.isEnabled()) {
                    graphics.restore();
                    // Enabled faces fill at three quarters of scale with lowLimit as the colour
                    // and skip the per-face alpha.
                    graphics.setOpacity((0.75f * this.scale));
                    graphics.setAlpha(format.lowLimit);
                    graphics.fillPath(path);
                    graphics.clear();
                } else {
                    if (shape.isLinked()) {
                        graphics.restore();
                        graphics.setLineCap(packColor(0.0f, 0.0f, 0.0f, 0.3f));
                        graphics.drawPath(path);
                        graphics.clear();
                    } else {
                        boolean dimmed = shape.isLocked() && refresh;
                        float ratio = dot(shape.getExtra(), subtract(position, offset));
                        // For a locked face during refresh, alpha runs from 0.8 at ratio 0 to 1.0
                        // at ratio 1, and ratio 0.5 gives 0.9. Ratios outside 0..1 are not
                        // clamped.
                        float alpha = (float)(dimmed ? ((ratio * 0.19999999999999996) + 0.8) : 1.0);
                        // Flags 1 draws a solid colour and flags 0 or 2 a gradient. Any other
                        // value skips the fill but still reaches the edge stroke below.
                        if (format.flags != 0 && format.flags != 2) {
                            if (format.flags == 1) {
                                Color4 color =
                                        colorFromArgb(format.lowLimit);
                                // Only the red, green and blue channels are scaled by alpha, so
                                // dimming darkens the colour while its own alpha channel is kept.
                                int packed =
                                        packColor((color.red * alpha), (color.green * alpha), (color.blue * alpha), color.alpha);
                                graphics.setLineCap(packed);
                                graphics.drawPath(path);
                                Geometry.Path2 outline =
                                        createQuadPath(graphics, points[0], points[1], points[2], points[3]);
                                graphics.setAlpha(packed);
                                graphics.fillPath(outline);
                            }
                        } else {
                            float meanX = ((quad[0].x + quad[1].x + quad[2].x) + quad[3].x) / 4.0f;
                            float meanZ = ((quad[0].z + quad[1].z + quad[2].z) + quad[3].z) / 4.0f;
                            float minY = (com.valroro.text.MathUtil.min(quad[3].y, com.valroro.text.MathUtil.min(quad[2].y, com.valroro.text.MathUtil.min(quad[1].y, quad[0].y))));
                            float maxY = (com.valroro.text.MathUtil.max(quad[3].y, com.valroro.text.MathUtil.max(quad[2].y, com.valroro.text.MathUtil.max(quad[1].y, quad[0].y))));
                            Vector3 startPt = shape.getStart();
                            Vector3 endPt = shape.getEnd();
                            // A missing or all-zero start falls back to a vertical gradient through the quad's centre
                            boolean isZeroStart =
                                    (startPt != (Vector3)null) ? (startPt.x == 0.0f) && (startPt.y == 0.0f) && (startPt.z == 0.0f) : true;
                            if (isZeroStart) {
                                startPt = createVec3(meanX, minY, meanZ);
                            }
                            // When the start is replaced, the stored end is replaced as well, even
                            // if it was set.
                            if (isZeroStart) {
                                endPt = createVec3(meanX, maxY, meanZ);
                            }
                            FloatPointRecord startF = toScreenPoint(startPt);
                            FloatPointRecord endF = toScreenPoint(endPt);
                            // The gradient runs between the projected start and end, so
                            // setStartAndEnd in computeValueGrid sets its direction on the front
                            // walls.
                            Geometry.Size gradStart =
                                    new Geometry.Size(startF.x, startF.y);
                            Geometry.Size gradEnd =
                                    new Geometry.Size(endF.x, endF.y);
                            graphics.fillGradient(createGradientFill(graphics,
                                                                     format.palette,
                                                                     alpha),
                                                  gradStart, gradEnd);
                            graphics.drawPath(path);
                            graphics.endPath();
                        }
                        // A highLimit of -256 means no edge stroke for this face.
                        if (format.highLimit != -256) {
                            int cellColor =
                                    ((shape != (ShapeStyleHolder)null) ? shape.style : (ChartLineFormat)null).highLimit;
                            Color4 color =
                                    colorFromArgb(cellColor);
                            int packed =
                                    packColor((color.red * alpha), (color.green * alpha), (color.blue * alpha), color.alpha);
                            graphics.setOpacity(this.scale);
                            graphics.setAlpha(packed);
                            // Bits 1, 2, 4 and 8 pick the edges to stroke; all four strokes the closed quad
                            if (format.stopCount != 15) {
                                if ((format.stopCount & 1) != 0) {
                                    Geometry.Path2 outline =
                                            graphics.getPath();
                                    outline.lineTo(points[0].x, points[0].y);
                                    outline.moveTo(points[1].x, points[1].y);
                                    graphics.fillPath(outline);
                                }
                                if ((format.stopCount & 2) != 0) {
                                    Geometry.Path2 outline =
                                            graphics.getPath();
                                    outline.lineTo(points[1].x, points[1].y);
                                    outline.moveTo(points[2].x, points[2].y);
                                    graphics.fillPath(outline);
                                }
                                if ((format.stopCount & 4) != 0) {
                                    Geometry.Path2 outline =
                                            graphics.getPath();
                                    outline.lineTo(points[2].x, points[2].y);
                                    outline.moveTo(points[3].x, points[3].y);
                                    graphics.fillPath(outline);
                                }
                                if ((format.stopCount & 8) != 0) {
                                    Geometry.Path2 outline =
                                            graphics.getPath();
                                    outline.lineTo(points[3].x, points[3].y);
                                    outline.moveTo(points[0].x, points[0].y);
                                    graphics.fillPath(outline);
                                }
                            } else {
                                // close() modifies path itself, which the fill branches above have
                                // already drawn.
                                Geometry.Path2 path3dQuad =
                                        path;
                                path3dQuad.close();
                                graphics.fillPath(path3dQuad);
                            }
                        }
                    }
                }
            }
        }
        graphics.clear();
    }

    /**
     * Builds the faces for one series of group: front and back walls between the series line and
     * its base, strips along both, and end caps at the first and last column.
     */
    public void
    computeValueGrid(Geometry.Rect2
                     area,
                     com.valroro.o2.formula.ShapeRoot
                     root,
                     com.valroro.o2.formula.GroupShape
                     group,
                     float
                     scalingFactor,
                     float
                     anyOf,
                     float []
                     xValues,
                     float []
                     yValues,
                     int
                     index) {
        // span is the value range. With scalingFactor -10 and anyOf 10 the baseline scalingFactor
        // / span + 1 is 0.5, and with scalingFactor 0 it is 1.0. Equal bounds make span zero, and
        // the float division then gives infinity or NaN instead of throwing.
        float span = (anyOf - scalingFactor);
        CrossBetweenSpec crossBetween =
                (this.axis != null) ? this.axis.crossBetween : (CrossBetweenSpec)null;
        boolean between =
                (crossBetween != null) ? crossBetween.enabled : false;
        float [] [] grid =
                computeValueGridRows(area, group, scalingFactor, anyOf, xValues, yValues);
        // Non-stacked series are taken in reverse row order, so rowCount 3 with index 0 uses row
        // 2. Area charts flip this rule.
        int seriesIndex =
                ((stacked || cumulative) ? index : ((rowCount - 1) - index));
        if (group instanceof com.valroro.o2.formula.AreaChart) {
            seriesIndex = ((stacked || cumulative) ? ((rowCount - 1) - index) : index);
        }
        // With crossBetween, points sit in the middle of columnCount slots, otherwise they run
        // from end to end. For columnCount 5 the step is 0.2 or 0.25, and with fewer than two
        // columns the loops below do not run.
        float step =
                (1.0f / (float)(between ? columnCount : (columnCount - 1)));
        com.valroro.text.NodeList seriesList1 =
                (root != (com.valroro.o2.formula.ShapeRoot)null) ? root.seriesList : null;
        com.valroro.text.NodeList groupSeries =
                group.seriesList;
        com.valroro.o2.formula.CompositeNode compositeNode =
                ((com.valroro.o2.formula.CompositeNode)
                com.valroro.datetime.ArchiveCodec.itemAt(seriesList1, seriesIndex));
        com.valroro.o2.formula.Series series =
                ((com.valroro.o2.formula.Series)
                com.valroro.datetime.ArchiveCodec.itemAt(groupSeries, seriesIndex));
        if (series != (com.valroro.o2.formula.Series)null) {
            int defaultColor =
                    ((com.valroro.o2.formula.CompositeNode)compositeNode != (com.valroro.o2.formula.CompositeNode)null)
                    ? compositeNode.lineColor
                    : -256;
            ChartLineFormat format =
                    resolveLineFormat(series, root, defaultColor);
            ChartLineFormat borderFormat =
                    new ChartLineFormat();
            // Border faces take a solid fill whose fill and edge colours are both the series'
            // lowLimit.
            borderFormat.flags = 1;
            borderFormat.lowLimit = format.lowLimit;
            borderFormat.highLimit = format.lowLimit;
            float minEdge = 1.0f;
            float maxEdge = 0.0f;
            for (int m = 1; m < this.columnCount; m += 1) {
                float xa = ((scalingFactor / span) + 1.0f);
                float xb = ((scalingFactor / span) + 1.0f);
                xb =
                        ((!this.stacked && !this.cumulative)
                         ? xb
                         : ((seriesIndex >= 1)
                            ? grid[seriesIndex - 1][m - 1]
                            : xb));
                xa =
                        ((this.stacked || this.cumulative)
                         ? ((seriesIndex >= 1) ? grid[seriesIndex - 1][m] : xa)
                         : xa);
                maxEdge =
                        (com.valroro.text.MathUtil.max((com.valroro.text.MathUtil.max((com.valroro.text.MathUtil.max(xb, xa)), grid[seriesIndex][m])), grid[seriesIndex][m - 1]));
                minEdge =
                        (com.valroro.text.MathUtil.min((com.valroro.text.MathUtil.min((com.valroro.text.MathUtil.min(xb, xa)), grid[seriesIndex][m])), grid[seriesIndex][m - 1]));
            }
            for (int m = 1; m < this.columnCount; m += 1) {
                float xa =
                        ((((float)(between ? 0.5 : 0.0f) + (float)(m - 1))) * step);
                float xb = (((float)(between ? 0.5 : 0.0f) + (float)m) * step);
                float ya = (1.0f + (scalingFactor / span));
                float yb = ya;
                // Stacked or cumulative series rest on the previous row of grid, except row 0,
                // which rests on the baseline. ya pairs with column m and yb with column m - 1.
                yb =
                        ((!this.stacked && !this.cumulative)
                         ? yb
                         : ((seriesIndex >= 1)
                            ? grid[seriesIndex - 1][m - 1]
                            : yb));
                ya =
                        ((this.stacked || this.cumulative)
                         ? ((seriesIndex >= 1) ? grid[seriesIndex - 1][m] : ya)
                         : ya);
                // Each series gets a depth slab of 0.5 divided by the series count, filled
                // half-thick and centred, inside -0.25..0.25. With two series, index 0 spans
                // -0.1875..-0.0625 and index 1 spans 0.0625..0.1875. Stacked or cumulative series
                // all share -0.05..0.05.
                float extent =
                        ((float)(0.5 / com.valroro.datetime.ArchiveCodec.countItems(groupSeries)));
                float extentPart = (extent / 2.0f);
                float offset = (float)(((extent - extentPart) / 2.0f) + (-0.25 + (extent * index)));
                float zA =
                        (float)((!this.stacked && !this.cumulative) ? offset : -0.05);
                float zB =
                        (float)((!this.stacked && !this.cumulative) ? (offset + extentPart) : 0.05);
                // The vertex order of each wall depends on whether the line crosses its base in
                // this segment. The zA and zB walls list the same corners in opposite order.
                if (grid[seriesIndex][m - 1] < yb &&
                    grid[seriesIndex][m] >= ya) {
                    // Only the front wall gets a gradient start and end: a vertical line at the
                    // segment's centre from minEdge to maxEdge.
                    createFace(createVec3(xa, yb, zA), createVec3(xb, ya, zA), createVec3(xb, grid[seriesIndex][m], zA), createVec3(xa, grid[seriesIndex][m - 1], zA), format).setStartAndEnd(createVec3(((float)(0.5 * ((xa + xb)))), minEdge, zA), createVec3(((float)(0.5 * ((xa + xb)))), maxEdge, zA));
                    createFace(createVec3(xb, ya, zB), createVec3(xa, yb, zB), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xb, grid[seriesIndex][m], zB), format);
                    // End caps are added only at the last and first column pairs.
                    if (m >= (this.columnCount - 1)) {
                        createFace(createVec3(xb, grid[seriesIndex][m], zA), createVec3(xb, ya, zA), createVec3(xb, ya, zB), createVec3(xb, grid[seriesIndex][m], zB), borderFormat);
                    }
                    if (m <= 1) {
                        createFace(createVec3(xa, yb, zA), createVec3(xa, grid[seriesIndex][m - 1], zA), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xa, yb, zB), borderFormat);
                    }
                } else {
                    createFace(createVec3(xa, grid[seriesIndex][m - 1], zA), createVec3(xb, grid[seriesIndex][m], zA), createVec3(xb, ya, zA), createVec3(xa, yb, zA), format).setStartAndEnd(createVec3(((float)(0.5 * ((xa + xb)))), minEdge, zA), createVec3(((float)(0.5 * ((xa + xb)))), maxEdge, zA));
                    createFace(createVec3(xb, grid[seriesIndex][m], zB), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xa, yb, zB), createVec3(xb, ya, zB), format);
                    if (m >= (this.columnCount - 1)) {
                        createFace(createVec3(xb, grid[seriesIndex][m], zB), createVec3(xb, ya, zB), createVec3(xb, ya, zA), createVec3(xb, grid[seriesIndex][m], zA), borderFormat);
                    }
                    if (m <= 1) {
                        createFace(createVec3(xa, yb, zB), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xa, grid[seriesIndex][m - 1], zA), createVec3(xa, yb, zA), borderFormat);
                    }
                }
                // The strips along the series line and along its base use borderFormat, with
                // vertex order again chosen by the crossing test.
                if (grid[seriesIndex][m - 1] >= yb &&
                    grid[seriesIndex][m] < ya) {
                    createFace(createVec3(xb, grid[seriesIndex][m], zA), createVec3(xb, grid[seriesIndex][m], zB), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xa, grid[seriesIndex][m - 1], zA), borderFormat);
                    createFace(createVec3(xa, yb, zB), createVec3(xa, yb, zA), createVec3(xb, ya, zA), createVec3(xb, ya, zB), borderFormat);
                } else {
                    createFace(createVec3(xa, grid[seriesIndex][m - 1], zA), createVec3(xa, grid[seriesIndex][m - 1], zB), createVec3(xb, grid[seriesIndex][m], zB), createVec3(xb, grid[seriesIndex][m], zA), borderFormat);
                    if (grid[seriesIndex][m - 1] < yb &&
                        grid[seriesIndex][m] >= ya) {
                        createFace(createVec3(xb, ya, zB), createVec3(xb, ya, zA), createVec3(xa, yb, zA), createVec3(xa, yb, zB), borderFormat);
                    } else {
                        createFace(createVec3(xa, yb, zB), createVec3(xa, yb, zA), createVec3(xb, ya, zA), createVec3(xb, ya, zB), borderFormat);
                    }
                }
            }
            // These are released only after the last createFace that uses them.
            if (borderFormat != (ChartLineFormat)null) {
                borderFormat.release();
            }
            if (format != (ChartLineFormat)null) {
                format.release();
            }
            for (int m = 0; m < this.rowCount; m += 1) {
                if (this.columnCount > 0) {
                    grid[m] = (float [])null;
                }
            }
        }
    }

    /**
     * Draws an error bar at (x, y) for point typeCode of series baseIndex: a vertical line from y
     * - hi to y + lo with a cap 2 * barWidth wide at each end.
     */
    public void
    drawIndicator(Geometry.Rect2
                  area,
                  com.valroro.o2.formula.ChartBase
                  item,
                  Geometry.Graphics
                  graphics,
                  float
                  x,
                  float
                  y,
                  int
                  baseIndex,
                  int
                  typeCode,
                  float
                  offset) {
        // offset is scaled and converted from points at 72 per inch to dpi. Offset 10, scale 1 and
        // dpi 144 give a barWidth of 8.
        float barWidth =
                (float)(((0.4f * offset) * this.scale) * this.dpi / 72.0);
        com.valroro.o2.formula.SeriesBase series =
                ((com.valroro.o2.formula.SeriesBase)
                com.valroro.datetime.ArchiveCodec.itemAt((item != (com.valroro.o2.formula.ChartBase)null) ? item.seriesList : null, baseIndex));
        ErrorBars data = series.errorBars;
        if (data != (ErrorBars)null) {
            // Both the plus and minus caches must hold a point at typeCode. If either is missing,
            // toFloat is called on null and throws NullPointerException, and series must also be
            // non-null.
            ErrorBarPlus fmtData = ((data != (ErrorBars)null) ? data.plus : (ErrorBarPlus)null);
            NumberCache strCache = ((((fmtData != (ErrorBarPlus)null) ? fmtData.source : (NumberSource)null) != (NumberSource)null) ? ((NumberSource)fmtData.source).cache : (NumberCache)null);
            NumberPoint strEntry = (NumberPoint)com.valroro.datetime.ArchiveCodec.itemAt(((strCache != (NumberCache)null) ? strCache.points : null), typeCode);
            ValueLiteral plusLiteral = ((strEntry != (NumberPoint)null) ? strEntry.value : (ValueLiteral)null);
            float plusValue = ((plusLiteral != (ValueLiteral)null) ? plusLiteral.value : (com.valroro.text.MutableString)null).toFloat();
            ErrorBarMinus lowData = ((data != (ErrorBars)null) ? data.minus : (ErrorBarMinus)null);
            NumberCache strCache1 = ((((lowData != (ErrorBarMinus)null) ? lowData.source : (NumberSource)null) != (NumberSource)null) ? ((NumberSource)lowData.source).cache : (NumberCache)null);
            NumberPoint strEntry1 = (NumberPoint)com.valroro.datetime.ArchiveCodec.itemAt(((strCache1 != (NumberCache)null) ? strCache1.points : null), typeCode);
            ValueLiteral minusLiteral = ((strEntry1 != (NumberPoint)null) ? strEntry1.value : (ValueLiteral)null);
            float minusValue = ((minusLiteral != (ValueLiteral)null) ? minusLiteral.value : (com.valroro.text.MutableString)null).toFloat();
            float height = area.getBottom();
            // Values scale by area height over valueRange. Plus 5, height 200 and valueRange 50
            // put the top cap 20 units above y, and a valueRange of zero gives infinity.
            float hi = (((plusValue * height) / this.valueRange));
            float lo = (((minusValue * height) / this.valueRange));
            graphics.setOpacity(this.scale);
            graphics.setColor(graphics.createColor(255));
            Geometry.Path2 path2 = graphics.getPath();
            path2.lineTo(x, (y - hi));
            path2.moveTo(x, (y + lo));
            graphics.fillPath(path2);
            Geometry.Path2 path3 = graphics.getPath();
            path3.lineTo((x - barWidth), (y - hi));
            path3.moveTo((x + barWidth), (y - hi));
            graphics.fillPath(path3);
            Geometry.Path2 path4 = graphics.getPath();
            path4.lineTo((x - barWidth), (y + lo));
            path4.moveTo((barWidth + x), (lo + y));
            graphics.fillPath(path4);
        }
    }

    public void updateColors(com.valroro.o2.formula.ShapeRoot root, com.valroro.text.NodeList charts) {
        int firstMask = computeMask(root, charts, true);
        int secondMask = computeMask(root, charts, false);
        int chartCount = com.valroro.datetime.ArchiveCodec.countItems(charts);
        // Each chart gets one zero entry in both legendNode and maxBuffer before the two
        // computeBounds passes insert at chart positions.
        for (int i = 0; i < com.valroro.datetime.ArchiveCodec.countItems(charts); i += 1) {
            ColorEntry pnt = new ColorEntry(0.0f, 0.0f, 0.0f);
            com.valroro.datetime.ArchiveCodec.appendItem(this.legendNode, pnt, true);
            com.valroro.datetime.ArchiveCodec.appendItem(this.maxBuffer, pnt, true);
            if (pnt != (ColorEntry)null) {
                pnt.release();
            }
        }
        // The first pass fills legendNode from firstMask and the second fills maxBuffer from
        // secondMask.
        computeBounds(root, charts, firstMask, chartCount, true);
        computeBounds(root, charts, secondMask, chartCount, false);
    }

    public void computeBounds(ShapeRoot root, com.valroro.text.NodeList charts, int mask, int count, boolean isFirstPass) {
        ChartSpace space = (root != (ShapeRoot)null) ? root.space : (ChartSpace)null;
        SeriesInfo info = (space != (ChartSpace)null) ? space.info : (SeriesInfo)null;
        PlotArea plot = (info != (SeriesInfo)null) ? info.plotArea : (PlotArea)null;
        com.valroro.text.NodeList axes = (plot != (PlotArea)null) ? plot.axes : (com.valroro.text.NodeList)null;
        for (int i = 0; i < com.valroro.datetime.ArchiveCodec.countItems(axes); i += 1) {
            // These sentinels make the first matching slice replace them. minX tracks slice.x,
            // maxX tracks slice.y and maxZ tracks slice.z.
            float minX = 2147483647.0f;
            float maxX = -2147483647.0f;
            float maxZ = -2147483647.0f;
            boolean changed = false;
            for (int j = 0; j < count; j += 1) {
                // Bit (axis * count + chart) of the mask marks a chart placed on this axis
                int index = (i * count) + j;
                // Java masks an int shift count to its low five bits, so this test holds only
                // while the axis count times count stays at or below 32. Index 32 tests bit 0
                // again.
                if ((1 << index & mask) != 0) {
                    // index % count equals j, so col is the chart's position in charts.
                    int col = index % count;
                    ChartBase chart =
                            ((ChartBase)com.valroro.datetime.ArchiveCodec.itemAt(charts, col));
                    // These fields are left holding the flags of the last chart matched here, and
                    // computeValueGrid reads stacked and cumulative from them later.
                    this.stacked = isEnabled(chart);
                    this.cumulative = isActive(chart);
                    this.reversed = isReversed(chart);
                    // No method here lowers columnCount, so it holds the largest stack level seen
                    // so far across all calls.
                    this.columnCount = com.valroro.text.MathUtil.maxInt(this.columnCount, getStackLevel(chart));
                    // The first pass uses the non-reversed setting and the second the reversed
                    // one, so the flag given to computeExtent flips between the passes.
                    boolean flag = isFirstPass ? (!this.reversed) : this.reversed;
                    float extentA = computeExtent(chart, flag, 0);
                    float extentB = computeExtent(chart, flag, 1);
                    boolean isSimpleChart =
                            (chart instanceof com.valroro.o2.formula.PieSlice)
                            ? true
                            : (chart instanceof com.valroro.o2.formula.LineSeries);
                    EmptyElement axisElement =
                            ((EmptyElement)com.valroro.datetime.ArchiveCodec.itemAt(axes, i));
                    // Pie and line charts always go through computeSlice. Other charts take the
                    // fixed slice (0, columnCount, 1) whenever flag is set.
                    Vector3 slice =
                            ((isSimpleChart ? false : flag)
                             ? createVec3(0.0f, (float)this.columnCount, 1.0f)
                             : computeSlice(root, chart, extentA, extentB, flag, axisElement));
                    // A pie whose two extents are both exactly 1 gets the fixed slice (0, 1.2,
                    // 0.2) instead.
                    if (chart instanceof com.valroro.o2.formula.PieSlice) {
                        if (extentB == 1.0f &&
                            extentA == extentB) {
                            slice = createVec3(0.0f, 1.2f, 0.2f);
                        }
                    }
                    if (slice.x < minX) {
                        minX = slice.x;
                        changed = true;
                    }
                    if (slice.y > maxX) {
                        maxX = slice.y;
                        changed = true;
                    }
                    if (slice.z > maxZ) {
                        maxZ = slice.z;
                        changed = true;
                    }
                    com.valroro.text.NodeList seriesList = chart.seriesList;
                    // Entries written here carry the range accumulated so far on this axis, so
                    // earlier charts get a partial range until the pass below rewrites them.
                    for (int m = 0; m < com.valroro.datetime.ArchiveCodec.countItems(seriesList); m += 1) {
                        ColorEntry pnt = new ColorEntry(minX, maxX, maxZ);
                        if (isFirstPass) {
                            com.valroro.datetime.ArchiveCodec.insertAt(this.legendNode, pnt, col);
                        } else {
                            com.valroro.datetime.ArchiveCodec.insertAt(this.maxBuffer, pnt, col);
                        }
                        if (pnt != (ColorEntry)null) {
                            pnt.release();
                        }
                    }
                }
            }
            // Runs whenever a slice widened the range, which includes the first matching chart.
            // Every chart on the axis then gets one entry per series with the final minX, maxX and
            // maxZ.
            if (changed) {
                for (int j = 0; j < count; j += 1) {
                    int index = (i * count) + j;
                    if ((1 << index & mask) != 0) {
                        int col = index % count;
                        ChartBase chartBase = ((ChartBase)com.valroro.datetime.ArchiveCodec.itemAt(charts, col));
                        com.valroro.text.NodeList chartSeries = (chartBase != (ChartBase)null) ? chartBase.seriesList : (com.valroro.text.NodeList)null;
                        for (int m = 0; m < com.valroro.datetime.ArchiveCodec.countItems(chartSeries); m += 1) {
                            ColorEntry pnt = new ColorEntry(minX, maxX, maxZ);
                            if (isFirstPass) {
                                com.valroro.datetime.ArchiveCodec.insertAt(this.legendNode, pnt, col);
                            } else {
                                com.valroro.datetime.ArchiveCodec.insertAt(this.maxBuffer, pnt, col);
                            }
                            if (pnt != (ColorEntry)null) {
                                pnt.release();
                            }
                        }
                    }
                }
            }
        }
    }
}
