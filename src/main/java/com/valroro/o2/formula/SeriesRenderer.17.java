package com.valroro.o2.formula;

public class SeriesRenderer extends com.valroro.text.BaseValue {
    public com.valroro.text.NodeList items = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0.0F;
    public float scale = 0.0F;
    public float depth = 0.0F;
    public float offsetX = 0.0F;
    public float minValue = 0.0F;
    public float lineWidth = 0.0F;
    public float minValue2 = 0.0F;
    public float[] values = null;
    public boolean enabled = false;
    public int columnCount = 0;
    public boolean reversed3 = false;
    public boolean dirty = false;
    public float labelSpacing = 0.0F;
    public float bottomHeaderHeight = 0.0F;
    public float labelSize = 0.0F;
    public boolean reversed = false;
    public EmptyElement parent = null;
    public ChartAxis axis = null;
    public Geometry.Rect2 screenRect = null;
    public com.valroro.text.NodeList[] legendItems = null;
    public int legendCount = 0;
    public Geometry.Rect2 area = null;
    public Vector3[] corners = null;

    /**
     * Determines whether the label of the given element is drawn, based on its flag and,
     * for an axis, on its crossing and tick label settings.
     */
    public boolean shouldDrawLabel(ChartBase parentChart, ChartGroup curChart, EmptyElement labelElem) {
        boolean suppressed = false;

        // The method returns true when the label is suppressed, which happens when the element's
        // flag is missing or false. Element types other than the three below return false.
        if (labelElem instanceof LabeledElement) {
            LabeledElement dl = (LabeledElement) labelElem;
            BooleanProperty fp = (dl != null) ? dl.flag : null;
            if (fp != null && fp.value) {
                suppressed = false;
            } else {
                suppressed = true;
            }
        } else if (labelElem instanceof CaptionedElement) {
            CaptionedElement dl = (CaptionedElement) labelElem;
            BooleanProperty fp = (dl != null) ? dl.flag : null;
            if (fp != null && fp.value) {
                suppressed = false;
            } else {
                suppressed = true;
            }
        } else if (labelElem instanceof ChartAxis) {
            ChartAxis ax = (ChartAxis) labelElem;
            BooleanProperty fp = (ax != null) ? ax.flag : null;
            boolean override = false;
            if (fp != null && fp.value) {
                override = true;
            }

            AxisCrossing o = (ax != null) ? ax.crossing : null;
            TickLabelPosition t = (ax != null) ? ax.tickLabelPosition : null;
            boolean crossesAtZ = (o != null) ? o.enabled : false;
            boolean labelsAtZ = (t != null) ? t.enabled : false;
            // An axis that both crosses and has its tick labels enabled is never suppressed.
            // Otherwise its flag decides, as for the other element types.
            if (!crossesAtZ || !labelsAtZ) {
                suppressed = !override;
            }
        }

        return suppressed;
    }

    /**
     * Sums the absolute value of each category over all series of the group,
     * skipping missing values.
     */
    public float[] accumulateValues(ChartGroup chart) {
        // Returns one total per column, with the length taken from columnCount. A negative
        // columnCount makes this allocation throw.
        float[] totals = new float[columnCount];
        if (totals != null) {
            clearArray(totals, columnCount);
            
            if (chart.series != null) {
                int seriesCount = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)chart.series);
                for (int s = 0; s < seriesCount; s++) {
                    SeriesBase series = (SeriesBase)(SeriesBase)com.valroro.datetime.ArchiveCodec.get(chart.series, s);
                    if (series != null) {
                        for (int c = 0; c < columnCount; c++) {
                            float v = (float)getValue(series, c);
                            // Missing values arrive as the double 2147483647 narrowed to float, so
                            // this compares against that same narrowed constant rather than
                            // against the integer.
                            if (v != 2.1474836E9f) {
                                // Negative values are subtracted, so each total is a sum of
                                // magnitudes. For example, -3 and 5 in one column give 8, and zero
                                // leaves the total unchanged.
                                if (v > 0.0f) {
                                    totals[c] += v;
                                } else {
                                    totals[c] -= v;
                                }
                            }
                        }
                    }
                }
            }
        }
        return totals;
    }

    /**
     * Sorts item indices by distance from a reference point, farthest first.
     */
    public int[] sortIndices(Vector3 referencePoint) {
        int count = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)items);
        int[] indices = new int[count];
        float[] distances = new float[count];
        
        // Indices start in item order. Each new item is then inserted into the already sorted
        // prefix as its distance is computed.
        for (int i = 0; i < count; i++) indices[i] = i;
        
        for (int i = 0; i < count; i++) {
            Vector3 offset = subtract(referencePoint, ((ShapeStyleHolder)com.valroro.datetime.ArchiveCodec.getOrNull((com.valroro.text.ArrayValue)items, i)).position());
            distances[i] = length(offset);
            
            if (i > 0) {
                int j = i;
                // The strict comparison keeps equal distances in item order. For example,
                // distances 1, 3, 2 yield indices 1, 2, 0.
                while (j > 0 && distances[j] > distances[j - 1]) {
                    float tmpDist = distances[j];
                    int tmpIdx = indices[j];
                    distances[j] = distances[j - 1];
                    indices[j] = indices[j - 1];
                    distances[j - 1] = tmpDist;
                    indices[j - 1] = tmpIdx;
                    j--;
                }
            }
        }
        
        return indices;
    }

    /**
     * Gets a numeric value at category index for a given series, or 2147483647 when there is none.
     */
    public double getValue(SeriesBase series, int index) {
        NumericDataSource data = (series != null) ? series.valueSource : null;
        NumRef ref = (data != null) ? data.numRef : null;
        NumCache cache = (ref != null) ? ref.cache : null;
        com.valroro.text.NodeList ptList = (cache != null) ? cache.points : null;
        
        int count = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)ptList);
        // Only the first point whose index matches is used.
        for (int i = 0; i < count; i++) {
            NumPoint pt = (NumPoint)(NumPoint)com.valroro.datetime.ArchiveCodec.get(ptList, i);
            if (pt.index != index) continue;
            
            com.valroro.text.MutableString txt = null;
            if ((pt != null ? pt.value : null) != null) {
                txt = (pt != null ? pt.value : null).text;
            }
            if (txt != null) {
                return txt.toDouble();
            }
            // A matching point without text ends the search, so the sentinel is returned even if a
            // later point has the same index.
            break;
        }
        // This sentinel equals Integer.MAX_VALUE as a double. Callers compare against it to detect
        // a missing value.
        return 2.147483647E9;
    }

    /**
     * Returns the cached point count of the last series in the group.
     */
    public int getStackLevel(ChartGroup chart) {
        int level = 0;
        
        if (chart != null) {
            com.valroro.text.NodeList seriesList = chart.series;
            int count = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)seriesList);
            // The level is overwritten for every non-null series, so the last non-null series
            // determines the result. A null or empty group gives 0.
            for (int i = 0; i < count; i++) {
                SeriesBase series = (SeriesBase)(SeriesBase)com.valroro.datetime.ArchiveCodec.get(seriesList, i);
                if (series != null) {
                    StringCache strCache = null;
                    NumCache numCache = null;
                    
                    // Scatter series read their caches from dataRefs, while all others read them
                    // from categoryData.
                    if (series instanceof ScatterSeries) {
                        ScatterSeries scatter = (ScatterSeries) series;
                        SeriesDataRefs dataRefs = (scatter != null) ? scatter.dataRefs : null;
                        StringReference strRef = (dataRefs != null) ? dataRefs.stringRef : null;
                        NumRef numRef = (dataRefs != null) ? dataRefs.numRef : null;
                        strCache = (strRef != null) ? strRef.cache : null;
                        numCache = (numRef != null) ? numRef.cache : null;
                    } else {
                        CategoryData catData = (series != null) ? series.categoryData : null;
                        StringReference strRef = (catData != null) ? catData.stringRef : null;
                        NumRef numRef = (catData != null) ? catData.numRef : null;
                        strCache = (strRef != null) ? strRef.cache : null;
                        numCache = (numRef != null) ? numRef.cache : null;
                    }
                    
                    // A string cache takes precedence over a numeric cache. When neither exists,
                    // the value source's cache is used, and a missing point count counts as 0.
                    if (strCache != null) {
                        PointCountElement ptCount = (strCache != null) ? strCache.pointCount : null;
                        level = (ptCount != null) ? ptCount.count : 0;
                    } else if (numCache != null) {
                        PointCountElement ptCount = (numCache != null) ? numCache.pointCount : null;
                        level = (ptCount != null) ? ptCount.count : 0;
                    } else {
                        NumericDataSource data = (series != null) ? series.valueSource : null;
                        NumRef fallbackRef = (data != null) ? data.numRef : null;
                        NumCache fallbackCache = (fallbackRef != null) ? fallbackRef.cache : null;
                        PointCountElement ptCount = (fallbackCache != null) ? fallbackCache.pointCount : null;
                        level = (ptCount != null) ? ptCount.count : 0;
                    }
                }
            }
        }
        
        return level;
    }

    /**
     * Constructs the legend item list for the chart, iterating over all series and adding
     * an entry for each series that has a trendline.
     */
    public com.valroro.text.NodeList buildLegendItems(ChartBase chart) {
        com.valroro.text.NodeList items = com.valroro.datetime.ArchiveCodec.newList();
        com.valroro.text.NodeList series = chartGroups(chart);
        ShapeLayout layout = owner(chart);
        
        // The marker symbol is used as a 1-based index into this table. Only symbols 1 to 10 lie
        // within it.
        int[] symbolDiameters = { 256, 2048, 8, 1024, 1, 512, 16, 128, 32, 64 };
        // one bit per series index that has a trendline
        int trendlineMask = 0;
        com.valroro.text.NodeList dataSources = chart.seriesList;
        
        // Bar charts get one entry per category, taken from the first series of each group,
        // instead of one entry per series.
        if (chart instanceof BarChart) {
            int count = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)series);
            for (int i = 0; i < count; i++) {
                SeriesChart sc = (SeriesChart)(SeriesChart)com.valroro.datetime.ArchiveCodec.get(series, i);
                ColumnSizerHolder dataPoints = (ColumnSizerHolder)com.valroro.datetime.ArchiveCodec.getOrNull(
                    (sc != null ? sc.series : null) != null ? (sc != null ? sc.series : null) : null, 0);
                
                com.valroro.text.NodeList formats = (dataPoints != null) ? dataPoints.pointFormats : null;
                CategoryData catData = (dataPoints != null) ? dataPoints.categoryData : null;
                StringReference strRef = (catData != null) ? catData.stringRef : null;
                StringCache strCache = (strRef != null) ? strRef.cache : null;
                com.valroro.text.NodeList ptList = (strCache != null) ? strCache.points : null;
                
                for (int col = 0; col < columnCount; col++) {
                    int idx = resolveIndex(col, layout, sc);
                    TextRun2 pt = (TextRun2)com.valroro.datetime.ArchiveCodec.getOrNull((com.valroro.text.ArrayValue)ptList, col);
                    SecondValueLiteral ptVal = (pt != null) ? pt.value : null;
                    com.valroro.text.MutableString ptText = (ptVal != null) ? ptVal.text : null;
                    
                    // Categories without cached text are labelled with their 1-based column
                    // number. For example, column 0 becomes "1".
                    if (ptText != null) ptText = ptText;
                    else ptText = com.valroro.datetime.ArchiveCodec.format("%d", col + 1);
                    
                    DataPointFormat formatEntry = (DataPointFormat)com.valroro.datetime.ArchiveCodec.getOrNull((com.valroro.text.ArrayValue)formats, col);
                    // A per-point format is used only when that point has shape properties.
                    // Otherwise the format comes from the series.
                    ChartLineFormat chartFormat = ((formatEntry != null) ? formatEntry.shapeProperties : null) != null ? formatForPoint(formatEntry, chart, idx) : formatForBarSeries(dataPoints, chart, idx);
                    
                    LegendEntry legendItem = new LegendEntry(ptText, chartFormat, 0x10);
                    com.valroro.datetime.ArchiveCodec.add(items, legendItem, false);
                }
            }
        } else {
            int count = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)series);
            for (int i = 0; i < count; i++) {
                ChartGroup sxx = (ChartGroup)(ChartGroup)com.valroro.datetime.ArchiveCodec.get(series, i);
                com.valroro.text.NodeList seriesInstances = (sxx != null) ? sxx.series : null;
                
                boolean isVarNest = sxx instanceof NestedChart;
                boolean isCurve = sxx instanceof CurveChart;
                boolean isArea = sxx instanceof AreaChart;
                boolean isLine = sxx instanceof LineChart;
                
                // Nested, curve and line groups start from a style of 4, and all others start from
                // 1.
                int lineWidth = isVarNest || isCurve || isLine ? 4 : 1;
                int nestCount = com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)seriesInstances);
                
                for (int j = 0; j < nestCount; j++) {
                    SeriesBase item = (SeriesBase)(SeriesBase)com.valroro.datetime.ArchiveCodec.get(seriesInstances, j);
                    trendlineMask |= (item.trendline != null ? 1 : 0) << j;
                    
                    SeriesDataSource dataSource = (item != null) ? item.seriesText : null;
                    StringReference strRef = (dataSource != null) ? dataSource.stringRef : null;
                    StringCache strCache = (strRef != null) ? strRef.cache : null;
                    
                    com.valroro.text.MutableString catText = null;
                    if (strCache != null) {
                        TextRun2 ctNum = (TextRun2)com.valroro.datetime.ArchiveCodec.getOrNull(
                            (strCache != null) ? strCache.points : null, 0);
                        SecondValueLiteral catVal = (ctNum != null) ? ctNum.value : null;
                        catText = (catVal != null) ? catVal.text : null;
                    } else {
                        ValueLiteral valLiteral = (dataSource != null) ? dataSource.value : null;
                        catText = (valLiteral != null) ? valLiteral.text : null;
                    }
                    
                    SeriesStyles styles = (item != null) ? item.styles : null;
                    MarkerStyle markerStyle = (styles != null) ? styles.marker : null;
                    // A missing symbol, or one below 1, falls back to 5, which selects the fifth
                    // table entry, 1.
                    int markerIdx = (markerStyle != null && markerStyle.symbol >= 1) ? markerStyle.symbol : 5;
                    
                    int symbolStyle;
                    if (markerStyle != null) {
                        symbolStyle = symbolDiameters[markerIdx - 1];
                    } else {
                        // The shift binds more loosely than % and +, so this is 1 << ((j + 3) %
                        // 10). For example, j = 0 gives 8 and j = 7 gives 1, cycling through
                        // powers of two from 1 to 512.
                        symbolStyle = 1 << (j + 3) % 10;
                    }
                    
                    // Values above 2048 collapse to 1. Neither the table nor the shift can produce
                    // one.
                    if (symbolStyle == 1 || symbolStyle > 2048) {
                        symbolStyle = 1;
                    }
                    
                    // Groups that are not nested, curve or line always use symbol 16, whatever was
                    // derived above.
                    if (!isVarNest && !isCurve && !isLine) {
                        symbolStyle = 16;
                    }
                    
                    int finalStyle = lineWidth;
                    // Area groups ignore both the line width and the symbol. Other groups add
                    // them: a line group at j = 0 with no marker style gives 4 + 8 = 12.
                    if (isArea) {
                        finalStyle = 256;
                    } else {
                        finalStyle += symbolStyle;
                    }
                    
                    com.valroro.text.MutableString seriesLabel = com.valroro.datetime.ArchiveCodec.format("%d", j + 1);
                    // Unnamed series are labelled "Series" directly followed by the 1-based
                    // position. For example, j = 2 gives "Series3".
                    if (catText == null) {
                        com.valroro.text.TextBuilder sb = com.valroro.datetime.ArchiveCodec.newBuilder();
                        if (sb == null) sb = new com.valroro.text.TextBuilder();
                        com.valroro.datetime.ArchiveCodec.append(sb, new com.valroro.text.MutableString("Series"));
                        if (sb == null) sb = new com.valroro.text.TextBuilder();
                        com.valroro.datetime.ArchiveCodec.append(sb, seriesLabel);
                        catText = sb;
                    }
                    
                    // The color lookup uses the series' own index when it has one and its position
                    // in the group otherwise.
                    ChartSeries chartSeries = (ChartSeries)com.valroro.datetime.ArchiveCodec.getOrNull(
                        (com.valroro.text.ArrayValue)dataSources,
                        item.seriesIndex == null ? j : item.seriesIndex.value);
                    
                    // When no chart series matches, the fallback is 0xFFFFFF00. The trendline
                    // entries below fall back to 255 instead.
                    int fontSize = (chartSeries != null) ? chartSeries.color : 0xFFFFFF00;
                    
                    ChartLineFormat chartFormat = (item != null ? item.shapeProperties : null) != null 
                        ? formatForSeries(item, chart, fontSize)
                        : formatForSeries(item, chart, fontSize);
                    
                    LegendEntry legendItem = new LegendEntry(catText, chartFormat, finalStyle);
                    // Both the format and the label are released only after the entry has been
                    // built from them.
                    if (chartFormat != null) chartFormat.release();
                    if (seriesLabel != null) seriesLabel.release();
                    com.valroro.datetime.ArchiveCodec.add(items, legendItem, false);
                }
                
                // Trendline entries come after all series entries of the same group. Each is
                // labelled "Linear (" plus the series name plus ")" and uses style 0x1000.
                if (trendlineMask != 0) {
                    for (int j = 0; j < com.valroro.datetime.ArchiveCodec.size((com.valroro.text.ArrayValue)seriesInstances); j++) {
                        if ((1 << j & trendlineMask) != 0) {
                            SeriesBase item = (SeriesBase)com.valroro.datetime.ArchiveCodec.getOrNull(
                                (com.valroro.text.ArrayValue)seriesInstances, j);
                            ChartSeries chartSeries = (ChartSeries)com.valroro.datetime.ArchiveCodec.getOrNull(
                                (com.valroro.text.ArrayValue)dataSources,
                                item.seriesIndex == null ? j : item.seriesIndex.value);
                            
                            int fontSize = (chartSeries != null) ? chartSeries.color : 255;
                            ChartLineFormat chartFormat = (item != null ? item.shapeProperties : null) != null
                                ? formatForSeries(item, chart, fontSize)
                                : formatForSeries(item, chart, fontSize);
                            
                            SeriesDataSource dataSource = (item != null) ? item.seriesText : null;
                            StringReference strRef = (dataSource != null) ? dataSource.stringRef : null;
                            StringCache strCache = (strRef != null) ? strRef.cache : null;
                            
                            com.valroro.text.MutableString catText = null;
                            if (strCache != null) {
                                TextRun2 ctNum = (TextRun2)com.valroro.datetime.ArchiveCodec.getOrNull(
                                    (strCache != null) ? strCache.points : null, 0);
                                SecondValueLiteral catVal = (ctNum != null) ? ctNum.value : null;
                                catText = (catVal != null) ? catVal.text : null;
                            } else {
                                ValueLiteral valLiteral = (dataSource != null) ? dataSource.value : null;
                                catText = (valLiteral != null) ? valLiteral.text : null;
                            }
                            
                            com.valroro.text.TextBuilder sb = com.valroro.datetime.ArchiveCodec.newBuilder();
                            if (sb == null) sb = new com.valroro.text.TextBuilder();
                            com.valroro.datetime.ArchiveCodec.append(sb, new com.valroro.text.MutableString("Linear ("));
                            if (sb == null) sb = new com.valroro.text.TextBuilder();
                            com.valroro.datetime.ArchiveCodec.append(sb, catText);
                            if (sb == null) sb = new com.valroro.text.TextBuilder();
                            com.valroro.datetime.ArchiveCodec.append(sb, new com.valroro.text.MutableString(")"));
                            
                            LegendEntry legendItem = new LegendEntry(sb, chartFormat, 0x1000);
                            com.valroro.datetime.ArchiveCodec.add(items, legendItem, false);
                        }
                    }
                }
            }
        }
        
        // The layout obtained from owner() is released once all entries have been built.
        if (layout != null) {
            layout.release();
        }
        
        return items;
    }

    /**
     * Projects a 3D point onto the 2D screen rectangle via pre-computed projection corners.
     */
    public FloatPointRecord toScreenPoint(Vector3 pos) {
        FloatPointRecord proj = projectPoint(pos, corners);
        // The projected point is offset by the area's origin, then scaled by the area and screen
        // sizes. For example, with screen left 10 and width 200, area left 0.1 and width 0.5, and
        // proj.x 0.4, the result is 10 + 0.5 * 0.5 * 200 = 60.
        float sx = screenRect.left() + (area.left() + proj.x) * area.width() * screenRect.width();
        float sy = screenRect.top() + (area.top() + proj.y) * area.height() * screenRect.height();
        return createVec2(sx, sy);
    }

    /**
     * Releases the legend item lists and clears the array.
     */
    public void clearLegendItems() {
        if (legendItems != null) {
            // Only the first legendCount slots are released. Null slots are skipped.
            for (int i = 0; i < legendCount; i++) {
                com.valroro.text.NodeList entry0 = legendItems[i];
                if (entry0 != null) {
                    entry0.release();
                }
            }
            legendItems = null;
        }
        // The count is reset even when the array was already null.
        legendCount = 0;
    }

    /**
     * Draws the two axis labels (horizontal/vertical) with rotations.
     */
    public void drawAxisLabels2(Geometry.Graphics gr, Geometry.Rect2 drawArea, ChartBase chart,
                          ChartGroup curChart, float zone) {
        float padding = 3.0f * zone;
        float offset = 5.0f * scale;
        float gap = 3.0f * scale;
        
        // The quarter-turn rotation below is confined to this save/restore pair.
        gr.save();
        
        ChartLabelElement bottomLabel = null;
        if (parent instanceof LabeledElement) {
            LabeledElement dl = (LabeledElement) parent;
            bottomLabel = (dl != null) ? dl.label : null;
        } else if (parent instanceof CaptionedElement) {
            CaptionedElement dl = (CaptionedElement) parent;
            bottomLabel = (dl != null) ? dl.label : null;
        } else if (parent instanceof ChartAxis) {
            ChartAxis ax = (ChartAxis) parent;
            bottomLabel = (ax != null) ? ax.label : null;
        }
        
        com.valroro.text.MutableString bottomText = getFirstText(bottomLabel);
        int bottomFont = resolveFontName(chart, bottomLabel);
        Geometry.Metrics bottomMetrics = measureLabel(bottomLabel, gr, chart, curChart, zone, false);
        
        ChartLabelElement topLabel = (axis != null) ? axis.label : null;
        com.valroro.text.MutableString topText = getFirstText(topLabel);
        int topFont = resolveFontName(chart, topLabel);
        Geometry.Metrics topMetrics = measureLabel(topLabel, gr, chart, curChart, zone, false);
        
        // When reversed, the two labels trade places, and the axis label is drawn horizontally.
        Geometry.Point2 bottomPt = !reversed ? measureText(gr, bottomText, bottomMetrics) :
                                   measureText(gr, topText, topMetrics);
        
        float topY = 0.0f;
        // Extra space below the plot is added only when reversed3 is set.
        if (reversed3) {
            topY = padding + offset + gap + bottomHeaderHeight + labelSpacing;
        }
        
        // The horizontal label is centered under the draw area.
        float topX = drawArea.left() + (drawArea.width() - bottomPt.width()) * 0.5f;
        float topYPos = drawArea.top() + drawArea.height() + topY;
        
        Geometry.Point2 leftPt = !reversed ? measureText(gr, topText, topMetrics) : measureText(gr, bottomText, bottomMetrics);
        float leftY = 0.0f;
        // Extra space to the left is added only when dirty is set.
        if (dirty) {
            leftY = labelSize + offset + gap + padding;
        }
        
        float leftX = drawArea.left() - leftY - leftPt.height();
        // After rotation the text width runs upward, so the label is centered vertically. For
        // example, top 0, height 100 and text width 40 give an anchor at 70, and the text spans 70
        // up to 30.
        float leftYPos = drawArea.top() + drawArea.height() - (drawArea.height() - leftPt.width()) * 0.5f;
        
        gr.applyStyle(bottomFont);
        if (!reversed) {
            if (bottomLabel != null) {
                gr.drawText(bottomText, new Geometry.Size(topX, topYPos), bottomMetrics);
            }
        } else {
            if (topLabel != null) {
                gr.drawText(topText, new Geometry.Size(topX, topYPos), topMetrics);
            }
        }
        
        // Translating to the anchor, rotating and translating back makes the rotation pivot around
        // the label's own anchor instead of the origin.
        gr.translate(leftX, leftYPos);
        gr.rotate(-1.5707964f);
        gr.translate(-leftX, -leftYPos);
        
        gr.applyStyle(topFont);
        if (!reversed) {
            if (topLabel != null) {
                gr.drawText(topText, new Geometry.Size(leftX, leftYPos), topMetrics);
            }
        } else {
            if (bottomLabel != null) {
                gr.drawText(bottomText, new Geometry.Size(leftX, leftYPos), bottomMetrics);
            }
        }
        
        gr.restore();
    }

    /**
     * An element without flags is treated as not visible.
     */
    public boolean isLabelVisible(EmptyElement elem) {
        RefPair flags = flagsFor(elem);
        if (flags != null) {
            return flags.value;
        }
        return false;
    }

    /**
     * Combines the legend position flags into a weighted index.
     */
    public int getLegendFlags(ChartBase chart) {
        int flags = 0;
        
        ChartSpace space = (chart.chartSpace != null) ? chart.chartSpace : null;
        SeriesInfo seriesInfo = (space != null) ? space.seriesInfo : null;
        AxisModel axisModel = (seriesInfo != null) ? seriesInfo.axisModel : null;
        LegendPosition legend = (axisModel != null) ? axisModel.legend : null;
        
        if (legend != null) {
            // The weights are bottom 0, left 1, right 2, top 3 and topRight 4, summed over all set
            // flags. Bottom alone therefore equals no flags, and left plus top equals topRight
            // alone at 4.
            flags = (legend.bottom ? 1 : 0) * 0 + (legend.left ? 1 : 0) * 1 + (legend.right ? 1 : 0) * 2
                    + (legend.top ? 1 : 0) * 3 + (legend.topRight ? 1 : 0) * 4;
        }
        
        return flags;
    }
}
