package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.util.ThemeElement;
import com.valroro.text.ArrayValue;
import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public class SeriesRenderer extends BaseValue {

    public NodeList items = null;
    public Geometry.Rect2 bounds = null;
    public float originX = 0;
    public float scale = 0;
    public float depth = 0;
    public float offsetX = 0;
    public float minValue = 0;
    public float cellSpacing = 0;
    public float endValue = 0;
    public float lineWidth = 0;
    public float minValue2 = 0;
    public float countY = 0;
    public float[] values = null;
    public float baseAngle = 0;
    public boolean stacked2 = false;
    public int columnCount = 0;
    public boolean reversed3 = false;
    public boolean stacked = false;
    public boolean cumulative = false;
    public boolean reversed = false;
    public float dpi = 0;
    public AxisSpec parent = null;
    public ChartAxis axis = null;
    public boolean hasCache = false;

    /**
     * Returns the tallest label ascent on the axis, so callers can reserve room for labels. 0
     * means no labels were measured.
     */
    public float computeValue(
            Geometry.TextMeasurer measurer,
            ChartBase chartSpec,
            Category series,
            AxisSpec axisSpec,
            int groupIndex) {
        float maxH = 0;
        if (axisSpec instanceof CategoryAxis
                || axisSpec instanceof DateAxis) {
            Geometry.TextStyle textFont = drawText(axisSpec, measurer, chartSpec, series, scale, false);
            // Only every step-th label is measured, matching the labels that are actually drawn.
            int step = (int) getScale();
            NumberFormat labelFmt = null;
            if (parent instanceof DateAxis) {
                DateAxis dateAxis = (DateAxis) parent;
                labelFmt = (dateAxis != null) ? dateAxis.numberFormat : null;
            } else if (parent instanceof ChartAxis) {
                ChartAxis valueAxis = (ChartAxis) parent;
                labelFmt = (valueAxis != null) ? valueAxis.numberFormat : null;
            }
            NodeList entries_list = series.entries;
            if (ArchiveCodec.size((ArrayValue) entries_list) > 0) {
                int count = ArchiveCodec.size((ArrayValue) entries_list);
                maxH = 0;
                int idx = 0;
                while (idx < count) {
                    LabelEntry ptObj = (LabelEntry) ArchiveCodec.get(entries_list, idx);
                    if (ptObj != null) {
                        boolean isBubble = ptObj instanceof XYSeries
                                || ptObj instanceof BubbleSeries;
                        LabelStyle ds = null;
                        NumRef valNumRef = null;
                        if (isBubble) {
                            XYSeries bbObj = (XYSeries) ptObj;
                            SeriesDataRefs refs = (bbObj != null) ? bbObj.dataRefs : null;
                            ds = (refs != null) ? refs.categories : null;
                            valNumRef = (refs != null) ? refs.values : null;
                        } else {
                            LabelInfo lblInfo = (ptObj != null) ? ptObj.dataRefs : null;
                            ds = (lblInfo != null) ? lblInfo.categories : null;
                            valNumRef = (lblInfo != null) ? lblInfo.values : null;
                        }
                        // With neither a number reference nor an axis number format, labels are
                        // measured as raw category text.
                        if (valNumRef == null && labelFmt == null) {
                            if (ds != null) {
                                NodeList entriesNS = ds.cache.points;
                                int sc_idx = 0;
                                while (sc_idx < ArchiveCodec.size((ArrayValue) entriesNS)) {
                                    TextRun2 seg = (TextRun2) ArchiveCodec.elementAt((ArrayValue) entriesNS, sc_idx);
                                    if (seg != null) {
                                        MutableString sm = seg.value.text;
                                        if (sm != null) {
                                            maxH = MathUtil.max(maxH, measureLabel(measurer, sm, textFont).getAscent());
                                        }
                                    }
                                    sc_idx += step;
                                }
                            } else {
                                // Without category data, labels are generated as 1..columnCount,
                                // and each index is passed one-based.
                                int j_idx = 0;
                                while (j_idx < columnCount) {
                                    MutableString lbl_gen = labelTextAt(j_idx + 1, null);
                                    if (lbl_gen != null) {
                                        maxH = MathUtil.max(maxH, measureLabel(measurer, lbl_gen, textFont).getAscent());
                                    }
                                    j_idx += step;
                                }
                            }
                        } else {
                            NumberCache nc = null;
                            if (valNumRef != null) {
                                nc = valNumRef.cache;
                            }
                            NodeList cachedPts = null;
                            if (nc != null) {
                                cachedPts = nc.points;
                            }
                            CacheFormat fmtBS = null;
                            if (nc != null) {
                                fmtBS = nc.format;
                            }
                            // The axis number format wins over the cache's own format.
                            MutableString curFmt = labelFmt != null
                                    ? labelFmt.formatCode
                                    : (fmtBS != null) ? fmtBS.code : null;
                            int pt_idx = 0;
                            while (pt_idx < ArchiveCodec.size((ArrayValue) cachedPts)) {
                                NumPoint pt2 = (NumPoint) ArchiveCodec.elementAt((ArrayValue) cachedPts, pt_idx);
                                if (pt2 != null) {
                                    MutableString cellText = pt2.value.text;
                                    if (cellText != null) {
                                        MutableString cellStr = formatLabel(cellText.toDouble(), curFmt);
                                        maxH = MathUtil.max(maxH, measureLabel(measurer, cellStr, textFont).getAscent());
                                        if (cellStr != null) {
                                            // formatLabel returns a string this method must
                                            // release after measuring it.
                                            cellStr.release();
                                        }
                                    }
                                }
                                pt_idx += step;
                            }
                        }
                    }
                    idx++;
                }
            } else {
                maxH = 0;
            }
        } else if (axisSpec instanceof ChartAxis) {
            Geometry.TextStyle fontZT = drawText(axisSpec, measurer, chartSpec, series, scale, false);
            NumberFormat fmtPtr = (axis != null) ? axis.numberFormat : null;
            MutableString tmplBS = (fmtPtr != null) ? fmtPtr.formatCode : null;
            // The reversed flag swaps which start, increment and end fields define the tick walk.
            // The non-reversed end comes from values[groupIndex].
            float startVal = !reversed ? minValue2 : offsetX;
            float incVal = !reversed ? countY : cellSpacing;
            float endVal = !reversed ? values[groupIndex] : this.endValue;
            // Equal start and end means there are no ticks, and the walk is skipped.
            if (endVal != startVal) {
                float tv = startVal;
                // The end is inclusive, so a tick exactly at endVal is measured too.
                while (tv <= endVal) {
                    MutableString ls = formatLabel(scaleByUnit(axis, (double) tv), tmplBS);
                    maxH = MathUtil.max(maxH, measureLabel(measurer, ls, fontZT).getAscent());
                    if (ls != null) ls.release();
                    tv += incVal;
                }
            }
        }
        // Flat bar charts report no height against a value axis. 3D bars keep theirs.
        if (!(series instanceof Bar3DCategory) && series instanceof BarCategory && axisSpec instanceof ChartAxis) {
            maxH = 0;
        }
        return maxH;
    }

    public float computeRange(ChartBase chartSpec, Category trRef, float cond, float wCalcWidth) {
        NodeList allLists = getPlotNode(chartSpec);
        NodeList entries_list = trRef.entries;
        boolean isSingle = !stacked && !cumulative && ArchiveCodec.size((ArrayValue) allLists) == 1 && ArchiveCodec.size((ArrayValue) entries_list) == 1;
        // A negative cond always passes through. Otherwise this returns 0 unless the chart has one
        // plot with one entry, neither stacked nor cumulative, and cond is 0 or at least half of
        // wCalcWidth. Example: with wCalcWidth 100, cond 30 gives 0 (70 > 30), while cond 60 on a
        // single series gives 60.
        return (!isSingle || (cond > 0 && wCalcWidth - cond > cond)) && !(cond < 0) ? 0 : cond;
    }

    public float getWidthRatio(WidthSetting widthSetting) {
        float ret = -1;
        if (widthSetting != null && widthSetting.value != null) {
            // The stored integer is scaled by 1e-5, so 50000 gives 0.5. The result -1 means no
            // setting was present.
            ret = widthSetting.value.toInt() * 1e-5f;
        }
        return ret;
    }

    public float getSizeOrDefault(AxisSpec axisSpec, float defaultSize) {
        float result = defaultSize;
        // Only value axes carry a unit size, and when present it replaces defaultSize.
        if (axisSpec instanceof ChartAxis) {
            ChartAxis ca = (ChartAxis) axisSpec;
            SizeValue fPtr = ca.unitSize;
            if (fPtr != null) {
                result = fPtr.value.toFloat();
            }
        }
        return result;
    }

    public float measureSampleLabel(AxisSpec axisSpec, Geometry.TextMeasurer measurer, ChartBase chartSpec, Category series, float factor) {
        // A fixed sample text is measured, so the descent does not depend on the real labels.
        MutableString testBS = new MutableString("LABEL");
        Geometry.TextStyle textAxis = drawText(axisSpec, measurer, chartSpec, series, factor, false);
        return measureLabel(measurer, testBS, textAxis).getDescent();
    }

    public float accumulateOffsets(Category series, int calcMode, float baseValue) {
        float result = baseValue;
        NodeList entries_list = null;
        if (series != null) entries_list = series.entries;
        int count = ArchiveCodec.size((ArrayValue) entries_list);
        int idx = 0;
        while (idx < count) {
            // Every entry must be a non-null LabelEntry, since errorBars is read without a check.
            ErrorBars ds = ((LabelEntry) ArchiveCodec.get(entries_list, idx)).errorBars;
            if (ds != null) {
                NumRef postRef = null;
                if (calcMode == 0) {
                    MinusErrorValues minusValues = ds != null ? ds.minus : null;
                    postRef = minusValues != null ? minusValues.numRef : null;
                } else if (calcMode == 1) {
                    PlusErrorValues plusValues = ds != null ? ds.plus : null;
                    postRef = plusValues != null ? plusValues.numRef : null;
                }
                NumberCache preNcRef = (postRef != null) ? postRef.cache : null;
                NodeList pts_list = (preNcRef != null) ? preNcRef.points : null;
                int pt_count = ArchiveCodec.size((ArrayValue) pts_list);
                int j_idx = 0;
                while (j_idx < pt_count) {
                    NumPoint pVal = (NumPoint) ArchiveCodec.get(pts_list, j_idx);
                    PointValue postV = null;
                    if (pVal != null) {
                        postV = pVal.value;
                    }
                    float fAcum = ((postV != null) ? postV.text : null).toFloat();
                    if (calcMode == 0) {
                        // Mode 0 lowers the bound by each minus error value, and any other mode
                        // raises it by each plus value. Example: base 10 with a minus error of 3
                        // gives 7. The result never moves past baseValue in the wrong direction,
                        // because it starts there.
                        result = MathUtil.min(result, baseValue - fAcum);
                    } else {
                        result = MathUtil.max(result, fAcum + baseValue);
                    }
                    ++j_idx;
                }
            }
            ++idx;
        }
        return result;
    }

    public float computeExtent(Category category, boolean cellFormulas, int minMax) {
        float result = 0;
        boolean isStocked = category instanceof StockCategory
                || category instanceof HighLowCategory;
        // The seed is the extreme opposite of the wanted bound, and float rounds it to 2^31. If no
        // value is scanned, the seed itself is returned. This includes the non-stock path with
        // cellFormulas set.
        result = minMax == 0 ? 2147483647 : -2147483647;
        if (!isStocked) {
            if (!cellFormulas) {
                if (stacked) {
                    int i = 0;
                    // For stacked charts the minimum is taken from sumValues and the maximum from
                    // accumulateValues, one value per column.
                    float[] sumsM = minMax == 0
                            ? sumValues(category)
                            : accumulateValues(category);
                    while (i < columnCount) {
                        float v = sumsM[i];
                        if (minMax == 0) {
                            result = MathUtil.min(result, v);
                        } else {
                            result = MathUtil.max(result, v);
                        }
                        i++;
                    }
                } else if (cumulative) {
                    // Cumulative charts always span 0 to 1.
                    result = minMax != 0 ? 1 : 0;
                } else {
                    NodeList entries = category.entries;
                    if (entries != null) {
                        int count = ArchiveCodec.size((ArrayValue) entries);
                        int idx = 0;
                        while (idx < count) {
                            LabelEntry ptObj = (LabelEntry) ArchiveCodec.get(entries, idx);
                            int gi = 0;
                            while (gi < columnCount) {
                                float val = (float) getValue(ptObj, gi);
                                // getValue signals the end of an entry's data with 2147483647.
                                // That value stops the scan of this entry only and is never taken
                                // into the bound.
                                if (val == 2147483647) {
                                    break;
                                }
                                if (minMax == 0) {
                                    result = MathUtil.min(result, val);
                                } else {
                                    result = MathUtil.max(result, val);
                                }
                                gi++;
                            }
                            idx++;
                        }
                    }
                }
            }
        } else {
            int idx = 0;
            NodeList entries = category.entries;
            while (idx < ArchiveCodec.size((ArrayValue) entries)) {
                LabelEntry ptObj = (LabelEntry) ArchiveCodec.elementAt((ArrayValue) entries, idx);
                NodeList valsList = resolveDataSet(ptObj);
                if (valsList != null) {
                    int vi = 0;
                    float currVal = 0;
                    while (vi < ArchiveCodec.size((ArrayValue) valsList)) {
                        // Stock and high-low charts scan every point of every entry. cellFormulas
                        // chooses valueAt2 over the cached values.
                        currVal = cellFormulas ? valueAt2(ptObj, vi) : getValueAt(valsList, vi);
                        result = minMax == 0 ? MathUtil.min(result, currVal) : MathUtil.max(result, currVal);
                        ++vi;
                    }
                }
                ++idx;
            }
        }
        return result;
    }

    public int resolveIndex(int offset, ThemeColors themeColors, Category category) {
        // Theme colors start at slot 4 plus offset. -256 is returned when there are no theme
        // colors.
        return themeColors != null ? ColorResolver.resolveThemeColor(4 + offset, themeColors, category.colorMapping) : -256;
    }

    // Sets bit n for every entry whose flag is on, n being the entry's index.
    public int buildBitmask(NodeList invertedSeriesList) {
        int fmask = 0;
        int idx = 0;
        int len = ArchiveCodec.size((ArrayValue) invertedSeriesList);
        while (idx < len) {
            DataPoint sPtr = null;
            sPtr = (DataPoint) ArchiveCodec.elementAt((ArrayValue) invertedSeriesList, idx);
            IndexValue p1 = sPtr != null ? sPtr.index : null;
            int ind = p1 != null ? p1.value : 0;
            BooleanValue invSeries = sPtr != null ? sPtr.invert : null;
            if (invSeries != null && invSeries.value) {
                // Java reduces the shift count modulo 32, so index 32 lands on bit 0 again.
                // Repeated indices set the same bit once. An entry with no index counts as index
                // 0.
                fmask |= (1 << ind);
            }
            ++idx;
        }
        return fmask;
    }

    public int getMaxLevel(ChartBase chartSpec) {
        // The chart-wide text fill comes from the default run properties of the chart space text,
        // with 255 used when any link in that chain is missing.
        return resolveFillValue(chartSpec, (chartSpec != null && chartSpec.chartSpace != null
                && chartSpec.chartSpace.textProperties != null
                && chartSpec.chartSpace.textProperties.paragraph != null
                && chartSpec.chartSpace.textProperties.paragraph.properties != null
                && chartSpec.chartSpace.textProperties.paragraph.properties.defaultRunProperties != null)
                ? chartSpec.chartSpace.textProperties.paragraph.properties.defaultRunProperties.fill
                : null, 255);
    }

    public int getLimit(ChartBase chartSpec, float lval) {
        DefaultRunProperties avPtr = chartSpec != null
                && chartSpec.chartSpace != null && chartSpec.chartSpace.textProperties != null
                && chartSpec.chartSpace.textProperties.paragraph != null
                && chartSpec.chartSpace.textProperties.paragraph.properties != null
                ? chartSpec.chartSpace.textProperties.paragraph.properties.defaultRunProperties
                : null;
        // A size of 0 is treated as unset and gives the 1000 default, that is 10 pt.
        return (avPtr != null && avPtr.size != 0) ? avPtr.size : 1000;
    }

    // Bit (axis index * category count + category index) is set where the category uses that axis.
    public int computeMask(ChartBase chartSpec, NodeList catArray, boolean fromFront) {
        int count = ArchiveCodec.size((ArrayValue) catArray);
        int result = 0;
        ChartSpace chartSpace = chartSpec.chartSpace;
        if (chartSpace != null && chartSpace.chart != null && chartSpace.chart.plotArea != null) {
            NodeList axisList = chartSpace.chart.plotArea.axes;
            int axCount = ArchiveCodec.size((ArrayValue) axisList);
            int axIdx = 0;
            while (axIdx < axCount) {
                AxisSpec ctRef = (AxisSpec) ArchiveCodec.get(axisList, axIdx);
                AxisId pIdNorm = null;
                if (ctRef instanceof CategoryAxis) {
                    pIdNorm = (ctRef != null) ? ((CategoryAxis) ctRef).axisId : null;
                } else if (ctRef instanceof DateAxis) {
                    pIdNorm = (ctRef != null) ? ((DateAxis) ctRef).axisId : null;
                } else if (ctRef instanceof ChartAxis) {
                    pIdNorm = (ctRef != null) ? ((ChartAxis) ctRef).axisId : null;
                }
                if (pIdNorm != null) {
                    int axisValue = pIdNorm.value;
                    int catCount = ArchiveCodec.size((ArrayValue) catArray);
                    int idx = 0;
                    while (idx < catCount) {
                        Category catEntry = (Category) ArchiveCodec.get(catArray, idx);
                        AxisId pIdEnt = (AxisId) ArchiveCodec.elementAt(
                                catEntry != null ? (ArrayValue) catEntry.axisIds : (ArrayValue) null, fromFront ? 0 : 1);
                        int entryValue = pIdEnt != null ? pIdEnt.value : 0;
                        if (entryValue == axisValue) {
                            // Each axis owns a block of count bits. Example: with 3 categories,
                            // category 2 on axis 1 sets bit 2 + 1*3 = 5. Java reduces an int shift
                            // count modulo 32, so only 32 positions are distinct.
                            result |= (1 << (idx + axIdx * count));
                        }
                        ++idx;
                    }
                }
                ++axIdx;
            }
        }
        return result;
    }

    public int computePoints(ChartBase chartSpec, AxisSpec asp, float factor, boolean largeDefault) {
        int pval = getLimit(chartSpec, factor);
        int rval = largeDefault ? 2100 : pval;
        DefaultRunProperties bp = resolveStyle(asp);
        // A non-zero size on the axis style beats both the chart default and the largeDefault
        // value.
        rval = bp != null && bp.size != 0 ? bp.size : rval;
        // Sizes are in hundredths of a point, converted to pixels at dpi, and the cast truncates.
        // Example: 1000 (10 pt) at 96 dpi gives 10 * 96 / 72 = 13.33, so 13. The 2100 default
        // gives 28.
        return (int) (float) (rval / 100f * dpi / 72.0);
    }

    public int resolveValue(
            ChartBase chart,
            ColorChoice colorChoice,
            int defaultValue) {
        int result = defaultValue;

        if (colorChoice != null) {
            RgbColor rgbColor = colorChoice.rgbColor;
            SchemeColor schemeColor = colorChoice.schemeColor;

            // An RGB color wins over a scheme color, and a scheme color wins over a system color.
            // With no choice, defaultValue is returned.
            if (rgbColor != null) {
                result = resolveColorValue(rgbColor, rgbColor.value);
            } else if (schemeColor != null) {
                MutableString schkey = schemeColor.value;
                BaseValue shapeParent2 = chart.owner;
                if (shapeParent2 != null) {
                    // A connector is unwrapped one level, so its own owner decides the color
                    // source.
                    if (shapeParent2 instanceof ConnectorShape) {
                        shapeParent2 = ((ConnectorShape) shapeParent2).owner;
                    }
                    if (shapeParent2 instanceof SlideShapeGroup) {
                        SlideShapeGroup shapeGroup = (SlideShapeGroup) shapeParent2;
                        SlidePart slidePart = shapeGroup != null ? shapeGroup.slide : null;
                        if (slidePart != null) {
                            ColorContext cContext = new ColorContext(slidePart);
                            cContext.select(shapeGroup.frame);
                            SlidePart themePart = cContext.resolveSlide();
                            ThemeElement themeEl = themePart.getThemeElement();
                            // The chart's theme package is preferred over the slide context's
                            // package. Either way, a scheme color resolves only when the slide has
                            // a color map.
                            if (chart.themePackage != null) {
                                if (themePart.colorMap != null) {
                                    result = ColorResolver.resolveColorReference(
                                            chart.themePackage,
                                            schkey,
                                            null,
                                            themeEl,
                                            cContext);
                                }
                            } else {
                                OpcPackage themePck = cContext.getPackage();
                                if (themePart.colorMap != null) {
                                    result = ColorResolver.resolveColorReference(
                                            themePck,
                                            schkey,
                                            null,
                                            themeEl,
                                            cContext);
                                }
                            }
                            if (cContext != null) {
                                // The color context is released once the reference has been
                                // resolved.
                                cContext.release();
                            }
                        }
                    } else if (shapeParent2 instanceof DocumentChartFrame) {
                        ShapeLink chartPart = (ShapeLink) shapeParent2;
                        ChartDocument chartDoc =
                                (ChartDocument) (chartPart != null ? chartPart.target : null);
                        HostDocument hostDoc =
                                chartDoc != null ? chartDoc.host : null;
                        DocumentContainer docContainer =
                                (DocumentContainer) (hostDoc != null ? hostDoc.container : null);
                        DocumentTheme docTheme =
                                docContainer != null ? docContainer.theme : null;
                        if (docTheme != null) {
                            DocumentColorContext docColors =
                                    new DocumentColorContext(docTheme);
                            if (docColors != null) {
                                result = ColorResolver.resolveColorReference(
                                        docTheme,
                                        schkey,
                                        null,
                                        null,
                                        docColors);
                            }
                            if (docColors != null) {
                                docColors.release();
                            }
                        }
                    } else if (shapeParent2 instanceof CellChartFrame) {
                        WorkbookNode node = ((WorkbookNode) shapeParent2).getParent();
                        int level = 0;
                        // Walks up at most eleven levels looking for the sheet.
                        while (!(node instanceof SheetNode) && level <= 10) {
                            ++level;
                            node = node.getParent();
                        }
                        Sheet sheet = ((SheetNode) node).getSheet();
                        Workbook workbook = (Workbook) (sheet != null ? sheet.workbook : null);
                        WorkbookTheme workbookTheme = workbook != null ? workbook.theme : null;
                        if (workbookTheme != null) {
                            WorkbookColorContext workbookColors = new WorkbookColorContext(workbookTheme);
                            if (workbookColors != null) {
                                result = ColorResolver.resolveColorReference(
                                        workbookTheme,
                                        schkey,
                                        null,
                                        null,
                                        workbookColors);
                            }
                        }
                    }
                }
                // The scheme modifiers apply even if no owner resolved the key. In that case they
                // act on defaultValue.
                result = applySchemeColor(schemeColor, result);
            } else if (colorChoice != null && colorChoice.systemColor != null) {
                SystemColor sysColor = colorChoice.systemColor;
                // The parsed system color falls back to the current result when the value cannot
                // be parsed.
                result = resolveSystemColor(sysColor, ColorParser.parseColor(sysColor != null ? sysColor.value : null, result));
            }
        }
        return result;
    }

    public int getLevelFor(ChartBase chartSpec, AxisSpec asp) {
        int lval = getMaxLevel(chartSpec);
        DefaultRunProperties bp = resolveStyle(asp);
        Fill fillObj = (bp != null) ? bp.fill : null;
        int result = lval;
        if (fillObj != null) {
            // A fill on the axis style overrides the chart-wide level.
            result = resolveFillValue(chartSpec, fillObj, 255);
        }
        return result;
    }

}
