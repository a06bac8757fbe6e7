package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.Element;

/**
 * Layout state for one series plot: value range, row and column counts, and stacking and order
 * flags. All fields start at zero, false or null.
 */
public class SeriesRenderer extends BaseValue {
    public NodeList items = null;

    public Geometry.Rect2 bounds = null;

    public float originX = 0.0F;
    public float depth = 0.0F;
    public float offsetX = 0.0F;
    public float minValue = 0.0F;
    public float lineWidth = 0.0F;
    public float minValue2 = 0.0F;
    public float valueRange = 0.0F;
    public int rowCount = 0;
    public int columnCount = 0;
    public boolean stacked = false;
    public boolean cumulative = false;
    public boolean reversed = false;

    public AxisSpec parent = null;
    public ChartAxis axis = null;

    // Applies each colour modifier in turn; a ratio of -1 means the modifier is not set.
    public int applyProperties(ColorModifiers colorModifiers, int argb) {
        SatOffTransform satOffNode = null;
        // With no modifiers the colour is returned unchanged. Each step works on the previous
        // step's result, so reordering these calls changes the output.
        if (colorModifiers != null) {
            float alpha = getWidthRatio(colorModifiers != null ? colorModifiers.alpha : null);
            if (alpha != -1f) argb = ColorMath.withAlpha(argb, alpha);
            float alphaMod = getWidthRatio(colorModifiers != null ? colorModifiers.alphaMod : null);
            if (alphaMod != -1f) argb = ColorMath.scaleBlue(argb, alphaMod);
            float alphaOff = getWidthRatio(colorModifiers != null ? colorModifiers.alphaOff : null);
            if (alphaOff != -1f) argb = ColorMath.addBlue(argb, alphaOff);
            float lum = getWidthRatio(colorModifiers != null ? colorModifiers.lum : null);
            if (lum != -1f) argb = ColorMath.setSaturation(argb, lum);
            float lumMod = getWidthRatio(colorModifiers != null ? colorModifiers.lumMod : null);
            if (lumMod != -1f) argb = ColorMath.scaleSaturation(argb, lumMod);
            float lumOff = getWidthRatio(colorModifiers != null ? colorModifiers.lumOff : null);
            if (lumOff != -1f) argb = ColorMath.addSaturation(argb, lumOff);
            float shade = getWidthRatio(colorModifiers != null ? colorModifiers.shade : null);
            if (shade != -1f) argb = ColorMath.scaleRgb(argb, shade);
            float tint = getWidthRatio(colorModifiers != null ? colorModifiers.tint : null);
            if (tint != -1f) argb = ColorMath.adjustLightness(argb, tint);
            float red = getWidthRatio(colorModifiers != null ? colorModifiers.red : null);
            if (red != -1f) argb = ColorMath.setAlpha(argb, red);
            float redMod = getWidthRatio(colorModifiers != null ? colorModifiers.redMod : null);
            if (redMod != -1f) argb = ColorMath.scaleAlpha(argb, redMod);
            float redOff = getWidthRatio(colorModifiers != null ? colorModifiers.redOff : null);
            if (redOff != -1f) argb = ColorMath.addAlpha(argb, redOff);
            float green = getWidthRatio(colorModifiers != null ? colorModifiers.green : null);
            if (green != -1f) argb = ColorMath.setRed(argb, green);
            float greenMod = getWidthRatio(colorModifiers != null ? colorModifiers.greenMod : null);
            if (greenMod != -1f) argb = ColorMath.scaleRed(argb, greenMod);
            float greenOff = getWidthRatio(colorModifiers != null ? colorModifiers.greenOff : null);
            if (greenOff != -1f) argb = ColorMath.addRed(argb, greenOff);
            float blue = getWidthRatio(colorModifiers != null ? colorModifiers.blue : null);
            if (blue != -1f) argb = ColorMath.setGreen(argb, blue);
            float blueMod = getWidthRatio(colorModifiers != null ? colorModifiers.blueMod : null);
            if (blueMod != -1f) argb = ColorMath.scaleGreen(argb, blueMod);
            float blueOff = getWidthRatio(colorModifiers != null ? colorModifiers.blueOff : null);
            if (blueOff != -1f) argb = ColorMath.addGreen(argb, blueOff);
            float sat = getWidthRatio(colorModifiers != null ? colorModifiers.sat : null);
            if (sat != -1f) argb = ColorMath.setLightness(argb, sat);
            float satMod = getWidthRatio(colorModifiers != null ? colorModifiers.satMod : null);
            if (satMod != -1f) argb = ColorMath.scaleLightness(argb, satMod);
            float satOff = getWidthRatio(colorModifiers != null ? colorModifiers.satOff : satOffNode);
            if (satOff != -1f) argb = ColorMath.addLightness(argb, satOff);
        }
        return argb;
    }

    /**
     * Walks values, numRef, cache and points. Returns null if any link along that path is missing.
     */
    public NodeList getTextFill(ValueSeries s) {
        NodeList r = null;
        if (s != null) {
            if (s.values != null) {
                ValueDataSource wrap = s.values;
                if (wrap.numRef != null) {
                    NumRef drawing = wrap.numRef;
                    if (drawing.cache != null) {
                        NumberCache props = drawing.cache;
                        if (props.points != null) r = props.points;
                    }
                }
            }
        }
        return r;
    }

    public MutableString createTextImage(double value, MutableString format) {
        FormatSink nsf = new FormatSink();
        CellAddress.appendText(nsf, format);
        // The value is rounded under the same format code before it is formatted.
        double v = roundValue(format, value);
        ColumnWidthSink df = new ColumnWidthSink();
        MutableString r = nsf.buildFormat().format(df, v, false);
        if (df != null) df.release();
        if (nsf != null) nsf.release();
        return r;
    }

    public MutableString resolveThemeFont(ChartBase ctx, MutableString name) {
        String fallback = null;
        // Only the major and minor Latin theme placeholders are resolved. Any other name, or a
        // theme without a matching a:latin element, leaves the name as passed.
        if (ArchiveCodec.equalsText(name, "+mj-lt") || ArchiveCodec.equalsText(name, "+mn-lt")) {
            MutableString tag = new MutableString("typeface");
            if (ctx.theme != null) {
                ColumnSizer ph = createHandler(ctx);
                if (ph != null) {
                    Element fonts = null;
                    if (ArchiveCodec.equalsText(name, "+mj-lt")) fonts = HyperlinkWriter.getThemeFont(new MutableString("major"), ph);
                    else if (ArchiveCodec.equalsText(name, "+mn-lt")) fonts = HyperlinkWriter.getThemeFont(new MutableString("minor"), ph);
                    if (fonts != null) {
                        Element latin = fonts.getChild("a:latin", 0);
                        if (latin != null) {
                            name = latin.getAttributeValue(tag != null ? tag.toString() : fallback);
                            // The typeface read from the theme replaces the argument and is
                            // retained, while the input name is not released.
                            name.retain();
                        }
                    }
                }
                // The handler is released whether or not a font was found.
                if (ph != null) ph.release();
            }
        }
        return name;
    }

    public MutableString resolveFontName(ChartBase ctx, Category cat, AxisSpec ax) {
        // Falls back to "Calibri" when the axis style has no Latin font.
        MutableString def = new MutableString("Calibri");
        DefaultRunProperties tp = resolveStyle(ax);
        LatinFont f = tp != null ? tp.latinFont : null;
        return f != null ? resolveThemeFont(ctx, f.typeface) : def;
    }

    public MutableString computeBulletText(ChartBase ctx, Category cat, boolean hasPoints, double min, double incr, int i) {
        // Tick value for index i. With min 0, incr 0.5 and i 3, this is 1.5 before unit scaling.
        double v = min + i * incr;
        NumberFormat fmt = axis != null ? axis.numFmt : null;
        MutableString numFmt = fmt != null ? fmt.formatCode : null;
        v = scaleByUnit(axis, v);
        MutableString dv = createTextImage(v, numFmt);
        boolean isTextCat = cat instanceof TextCategory || cat instanceof StringCategory;
        // The default number text is replaced only when points exist and the first category entry
        // carries label data. Each replaced string is released before dv is reassigned.
        if (hasPoints && cat != null) {
            NumberFormat cellFmt = null;
            if (parent instanceof NumberedAxis) {
                NumberedAxis numberedAxis = (NumberedAxis) parent;
                cellFmt = (numberedAxis != null) ? numberedAxis.numFmt : null;
            } else if (parent instanceof ChartAxis) {
                ChartAxis ca = (ChartAxis) parent;
                cellFmt = (ca != null) ? ca.numFmt : null;
            }
            NodeList pts = cat.entries;
            if (ArchiveCodec.countItems(pts) > 0) {
                LabelEntry pt = (LabelEntry) ArchiveCodec.itemAt(pts, 0);
                if (pt != null) {
                    LabelInfo dLbl = (pt != null) ? pt.labelInfo : null;
                    LabelStyle cl = (dLbl != null) ? dLbl.labelStyle : null;
                    NumRef numRef = (dLbl != null) ? dLbl.numRef : null;
                    // Explicit label text wins. It is taken from run i, and if that run has no
                    // text the result is null.
                    if (cl != null) {
                        LabelText cst = (cl != null) ? cl.labelText : null;
                        TextRun2 sl = (TextRun2) ArchiveCodec.itemAt(cst != null ? cst.runs : null, i);
                        TextValue sv = (sl != null) ? sl.value : null;
                        MutableString valStr = (sv != null && sv.text != null) ? (MutableString) sv.text.copy() : null;
                        if (dv != null) dv.release();
                        dv = valStr;
                    } else if (numRef != null || cellFmt != null) {
                        NumberCache rc = (numRef != null) ? numRef.cache : null;
                        CacheFormat cf = (rc != null) ? rc.format : null;
                        CachePoint pt2 = (CachePoint) ArchiveCodec.itemAt(rc != null ? rc.points : null, i);
                        LabelValue od = (pt2 != null) ? pt2.value : null;
                        MutableString ofmt = null;
                        // The parent axis format takes priority over the format stored in the
                        // cache.
                        if (cellFmt != null) ofmt = (cellFmt != null) ? cellFmt.formatCode : null;
                        else if (cf != null) ofmt = (cf != null) ? cf.formatCode : null;
                        ChartSeriesPoint pt3 = (ChartSeriesPoint) ArchiveCodec.itemAt(ctx != null ? ctx.points : null, i);
                        MutableString nv = (pt3 != null) ? pt3.value : null;
                        // A live point value from ctx is preferred. The cached point text is used
                        // only when ctx has no value at index i.
                        if (nv == null && od != null) nv = (od != null) ? od.text : null;
                        if (nv != null) {
                            MutableString dv2 = createTextImage(nv.toDouble(), ofmt);
                            if (dv != null) dv.release();
                            dv = dv2;
                        }
                    } else if (cl == null && cl == null && !isTextCat) {
                        // For non-text categories the label is one above the tick value: a value
                        // of 2 gives "3".
                        MutableString dv2 = createTextImage(v + 1.0, numFmt);
                        if (dv != null) dv.release();
                        dv = dv2;
                    }
                }
            }
        }
        return dv;
    }

    public MutableString buildTextContent(TitleElement ae) {
        SeriesText tx = (ae != null) ? ae.seriesText : null;
        RichText rich = (tx != null) ? tx.richText : null;
        TextBody tb = (rich != null) ? rich.body : null;
        NodeList paras = (tb != null) ? tb.paragraphs : null;
        TextBuilder sb = null;
        // Every run's text is followed by one space, the last one included: runs "A" and "B" give
        // "A B ". With no runs, the result is null.
        for (int i = 0; i < ArchiveCodec.countItems(paras); i++) {
            Paragraph4 para = (Paragraph4) ArchiveCodec.itemAt(paras, i);
            NodeList runs = (para != null) ? para.runs : null;
            for (int ri = 0; ri < ArchiveCodec.countItems(runs); ri++) {
                TextRun3 trun = (TextRun3) ArchiveCodec.itemAt(runs, ri);
                TextContent ltxt = (trun != null) ? trun.content : null;
                MutableString span = (ltxt != null) ? ltxt.text : null;
                MutableString nl = new MutableString(" ");
                if (sb == null) sb = new TextBuilder();
                ArchiveCodec.appendIfNotNull(sb, span);
                if (sb == null) sb = new TextBuilder();
                ArchiveCodec.appendIfNotNull(sb, nl);
            }
        }
        return sb;
    }

    public MutableString getLabel(LabelEntry pt) {
        MutableString ly = null;
        NumericDataSource ld = (pt != null) ? pt.dataSource : null;
        NumRef strRef = (ld != null) ? ld.numRef : null;
        NumberCache strCache = (strRef != null) ? strRef.cache : null;
        CacheFormat cache = (strCache != null) ? strCache.format : null;
        // Returns the cache's format code, or null when any link is missing.
        ly = (cache != null) ? cache.formatCode : ly;
        return ly;
    }

    public MutableString getLabelAt(LabelEntry pt, int idx) {
        MutableString ly = null;
        NumericDataSource ld = (pt != null) ? pt.dataSource : null;
        NumRef strRef = (ld != null) ? ld.numRef : null;
        NumberCache strCache = (strRef != null) ? strRef.cache : null;
        CachePoint ptl = (CachePoint) ArchiveCodec.itemAt(strCache != null ? strCache.points : null, idx);
        // Returns the label of cached point idx, or null if that point is absent.
        ly = (ptl != null) ? ptl.label : ly;
        return ly;
    }

    public MutableString getFirstText(ChartLabelElement dl) {
        MutableString ly = null;
        SeriesText tx = (dl != null) ? dl.seriesText : null;
        RichText rich = (tx != null) ? tx.richText : null;
        TextBody tb = (rich != null) ? rich.body : null;
        NodeList plst = (tb != null) ? tb.paragraphs : null;
        // Only the first run of the first paragraph is read. Any further text is ignored.
        Paragraph4 pl = (Paragraph4) ArchiveCodec.itemAt(plst, 0);
        NodeList runs = (pl != null) ? pl.runs : null;
        TextRun3 trun = (TextRun3) ArchiveCodec.itemAt(runs, 0);
        TextContent ltxt = (trun != null) ? trun.content : null;
        MutableString seg = (ltxt != null) ? ltxt.text : null;
        ly = seg != null ? seg : ly;
        return ly;
    }

    public Geometry.TextStyle drawText(AxisSpec spec, Geometry.TextMeasurer g, ChartBase ctx, Category cat, float scale, boolean shadow) {
        MutableString name = resolveFontName(ctx, cat, spec);
        float pt = computePoints(ctx, spec, scale, shadow);
        // The font size passed on is the computed point size times scale.
        return g.createMetrics(name, pt * scale, flagsFor(spec));
    }

    public Geometry.Gradient createGradientFill(Geometry.TextMeasurer g, PaletteData pal, float e) {
        Geometry.Gradient gp = null;
        if (pal != null && pal.colors != null && pal.positions != null) {
            NodeList colors = ArchiveCodec.getDefaultState();
            // Reads pal.count entries, so pal.colors must hold at least that many.
            for (int i = 0; i < pal.count; i++) {
                int c = pal.colors[i];
                // Colours are packed red in the top byte, then green, then blue, with alpha in the
                // low byte. e scales only the colour channels. For 0xFF800040 with e 0.5, this
                // gives r 0.5, g about 0.251, b 0 and a about 0.251.
                float r = (char) (c >>> 24 & 0xff) / 255f * e;
                float gr = (char) (c >>> 16 & 0xff) / 255f * e;
                float b = (char) (c >>> 8 & 0xff) / 255f * e;
                float a = (char) (c >>> 0 & 0xff) / 255f;
                ArchiveCodec.appendAll(colors, g.createColor(r, gr, b, a), true);
            }
            gp = g.createGradient(colors, pal.positions);
            // The colour list is released once the gradient has been built from it.
            ArchiveCodec.releaseChildren(colors);
            if (colors != null) colors.release();
        }
        return gp;
    }

    public Geometry.Path2 createQuadPath(Geometry.TextMeasurer g, Point2D a, Point2D b, Point2D c, Point2D d) {
        Geometry.Path2 mp = g.getPath();
        mp.lineTo(a.x, a.y);
        mp.moveTo(b.x, b.y);
        mp.moveTo(c.x, c.y);
        mp.moveTo(d.x, d.y);
        return mp;
    }

    public Geometry.Size computeGradientStops(PlotGroup pr, float x1, float y1, float x2, float y2, int idx) {
        boolean sc = stacked && cumulative;
        float smin = !reversed ? minValue2 : offsetX;
        float srng = !reversed ? valueRange : minValue;
        float rng = srng + smin;
        // An x1 within 0.001 of zero is snapped to the range start when that start is positive, so
        // a zero value is not mapped below the axis.
        if (smin > 0f && x1 >= -0.001 && x1 <= 0.001) x1 = smin;
        float denom = sc ? (y2 >= x2 ? y2 : -x2) : 1f;
        float rngScale = sc ? (y2 >= -x2 ? rng : -smin) : 1f;
        // Values are normalised against the value range: with smin 10, srng 40, x1 30 and y1 50, x
        // is 0.5 and y is 1.0. An srng of zero makes both results infinite or NaN.
        float x = (x1 * rngScale / denom - smin) / srng;
        float y = (rngScale * y1 / denom - smin) / srng;
        float x3 = !reversed ? 1f - x : x;
        float y3 = !reversed ? 1f - y : y;
        // The swap leaves the first component never smaller than the second. With x3 0.5 and y3
        // 0.0 nothing moves.
        if (!reversed && 1f - y >= 1f - x || reversed && y >= x) {
            float t = x3;
            x3 = y3;
            y3 = t;
        }
        return new Geometry.Size(x3, y3);
    }

    // Returns the start and the width, as fractions, of one series' slot within a category.
    public Geometry.Size computeUvCoords(PlotGroup pr, int sp, int dp) {
        SpacedPlotGroup sw = pr instanceof SpacedPlotGroup ? (SpacedPlotGroup) pr : null;
        GapSpec shade = pr != null ? pr.gap : null;
        OverlapSpec alpha = sw != null ? sw.overlap : null;
        // A missing gap or overlap counts as 0%.
        int shadePct = shade != null ? shade.percent : 0;
        int alphaPct = alpha != null ? alpha.percent : 0;
        float shadeScale = shadePct / 100f;
        float alphaScale = alphaPct / 100f;
        // A stacked centred group puts every series at the same start, so the series index is
        // ignored.
        boolean onlyHalf = pr instanceof CenteredPlotGroup && stacked;
        boolean stackedFmt = stacked && cumulative;
        // Stacked series share one slot per category. Otherwise each of rowCount series gets its
        // own slot.
        float groupScale = stacked || stackedFmt ? 1 : rowCount;
        // Reversed order flips both the series index and the category index, so slots run from the
        // far end.
        float spIdx = !reversed ? sp : groupScale - 1f - sp;
        int dpIdx = reversed ? columnCount - 1 - dp : dp;
        // Total slot count in one category, counting the gap and overlap as fractions of a bar.
        // With 2 rows, 1 column, a 150% gap and 0% overlap, denom is 3.5, so each bar is 1/3.5 of
        // the category wide.
        float denom = (1f - groupScale) * (columnCount * alphaScale) + (columnCount * shadeScale + columnCount * groupScale);
        float den = 1f / denom;
        // Half the gap comes before the first bar. In the example above, series 0 starts at about
        // 0.214 and series 1 at 0.5.
        float u = (onlyHalf ? 0f : spIdx) * ((0.5f - alphaScale * 0.5f) * 2f) / denom + ((float) dpIdx / columnCount + shadeScale * (0.5f * den));
        float v = den;
        return new Geometry.Size(u, v);
    }

    public Geometry.Rect2 getBounds() {
        return bounds;
    }
}
