/*
 * Resolves the effective formatting of one sheet cell by layering a conditional-format record over
 * a base style pair. Each getter first calls getCellRecord, which drops a stale record and resets
 * the caches. On its first call a getter merges the record's overrides into a copy of the base
 * border, font, fill or number format, lets the sheet's reference tracker adjust or replace the
 * result, and caches it behind a loaded flag. Later calls return the cache or fall back to the
 * base style. reset clears caches and flags, and setBaseFormat swaps the base style and resets.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.datetime.BidiCheck;
import com.valroro.datetime.Constants;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableDouble;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;

public
class ResolvedCellFormat extends FormatBase
{
    /**
     * Supplies cell text and cell types, the printer's default and per-index style pairs, and the
     * reference tracker that the getters consult.
     */
    protected SheetModel sheet = null;

    /**
     * Position passed to the sheet and the reference tracker; setPosition changes it without
     * touching the caches.
     */
    protected int row = 0;

    protected int column = 0;

    /**
     * Style used wherever no conditional override applies; this object releases it only while
     * ownsBaseFormat is true.
     */
    protected CellFormat7 baseFormat = null;

    /**
     * Created or reused by setCellRecord and dropped by getCellRecord once it is no longer
     * current.
     */
    protected CellCondFormat cellRecord = null;

    /**
     * Each cache is valid only while its loaded flag is set; reset and dispose release them.
     */
    protected BorderImport borderCache = null;

    protected FontFormat fontCache = null;

    protected FillFormat2 fillCache = null;

    protected NodeList protectionCache = null;

    protected FormatSpec numberFormatCache = null;

    /**
     * A set flag means the first resolution has run, even if it left the cache null, so a null
     * cache then means falling back to the base style rather than resolving again.
     */
    protected boolean borderLoaded = false;

    protected boolean fontLoaded = false;

    protected boolean fillLoaded = false;

    protected boolean protectionLoaded = false;

    protected boolean numberFormatLoaded = false;

    /**
     * Cleared by setBaseFormat, so a pair set there is never released by this object.
     */
    protected boolean ownsBaseFormat = false;

    /**
     * ownsPair decides whether dispose, or a later setBaseFormat with another pair, releases
     * stylePair.
     */
    public ResolvedCellFormat(SheetModel sheetModel, int cellRow, int cellColumn, CellFormat7 stylePair, boolean ownsPair)
    {
        sheet = sheetModel;
        row = cellRow;
        column = cellColumn;
        baseFormat = stylePair;
        ownsBaseFormat = ownsPair;
        cellRecord = null;
        borderCache = null;
        fontCache = null;
        fillCache = null;
        protectionCache = null;
        numberFormatCache = null;
        borderLoaded = false;
        fontLoaded = false;
        fillLoaded = false;
        protectionLoaded = false;
        numberFormatLoaded = false;
    }

    /**
     * Adds one property bit for each font attribute that differs. It compares against second when
     * given, otherwise against a plain font: not bold, not italic, no underline, no strikethrough,
     * text color 0xff. first is dereferenced in both branches, so it must not be null. Example:
     * flags 0, first bold and italic, second bold only, returns just the italic bit.
     */
    public int diffStyleFlags(int currentFlags, FontFormat first, FontFormat second)
    {
        if (second != null)
        {
            if (first.isBold() != second.isBold())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_bold.getValue();
            }
            if (first.isItalic() != second.isItalic())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_italic.getValue();
            }
            if (first.getUnderlineType() != second.getUnderlineType())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_underline.getValue();
            }
            if (first.isStrikethrough() != second.isStrikethrough())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_strikethrough.getValue();
            }
            if (first.getTextColor() != second.getTextColor())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_text_color.getValue();
            }
        }
        else
        {
            if (first.isBold())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_bold.getValue();
            }
            if (first.isItalic())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_italic.getValue();
            }
            if (first.getUnderlineType() != ValueTypes.UnderlineType._ut_none)
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_underline.getValue();
            }
            if (first.isStrikethrough())
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_strikethrough.getValue();
            }
            if (first.getTextColor() != 0xff)
            {
                currentFlags |= ValueTypes.PropertyFlags._cffpt_text_color.getValue();
            }
        }

        return currentFlags;
    }

    public MutableString formatDouble(ColumnWidthSink widthSink, double number, boolean preserveZero)
    {
        // Passes no text and no currency code, and the invalid data type makes the fallback path
        // format the number as general.
        MutableString formatted = formatTyped(widthSink, ValueTypes.CellType._ct_number, number, null, ValueTypes.DataType._dt_invalid, null, preserveZero);

        return formatted;
    }

    /**
     * With a number format the text goes through its transform. Without one a copy is returned, or
     * null for null text, so this path never hands back styleText itself.
     */
    public MutableString formatValue(ColumnWidthSink widthSink, MutableString styleText)
    {
        MutableString formatted = null;
        FormatSpec formatCode = getNumberFormat();
        if (formatCode != null)
        {
            formatted = formatCode.transform(widthSink, styleText);
        }
        else
        {
            if (styleText == null)
            {
                formatted = null;
            }
            else
            {
                formatted = styleText.copy();
            }
        }

        return formatted;
    }

    public MutableString formatTyped(ColumnWidthSink widthSink, ValueTypes.CellType valueType, double numericValue, MutableString textValue, ValueTypes.DataType declaredType, MutableString currencyCode, boolean preserveZero)
    {
        MutableString formatted = null;
        FormatSpec formatCode = getNumberFormat();
        if (formatCode != null)
        {
            formatted = formatCode.render(widthSink, valueType, numericValue, textValue, declaredType, currencyCode, preserveZero);
        }
        else
        {
            // The fallback passes fixed settings to FormatSpec.formatNumber. Only the value, the
            // type and the currency code come from the caller, and an invalid declared type
            // becomes general.
            ValueTypes.DataType typeForFormat = (declaredType != ValueTypes.DataType._dt_invalid) ? declaredType : ValueTypes.DataType._dt_general;
            MutableString symbolForFormat = (currencyCode != null) ? currencyCode : null;
            int precision = 2;
            boolean thousands = false;
            boolean parenthLeading = true;
            boolean stripZeros = false;
            Constants.CurrencyType currencyType = Constants.CurrencyType.currency_locale_specific;

            formatted = FormatSpec.formatNumber(widthSink, valueType, numericValue, textValue, typeForFormat, precision, thousands, parenthLeading, stripZeros, currencyType, symbolForFormat, preserveZero, null, null);
        }

        return formatted;
    }

    /**
     * Returns the record's data bar only when its flags include the data-bar bit, and then writes
     * the bar's value into byRef if given. Otherwise it returns null and leaves byRef untouched.
     */
    @Override
    public DataBar getRendererFor(MutableDouble byRef)
    {
        DataBar renderer = null;
        CellCondFormat cellRecord = getCellRecord();
        if ((cellRecord != null) && ((cellRecord.getFlags() & ValueTypes.PropertyFlags._cffpt_databar.getValue()) != 0))
        {
            renderer = cellRecord.getDataBar();
            if (byRef != null)
            {
                byRef.setValue(cellRecord.getDataBarValue());
            }
        }

        return renderer;
    }

    /**
     * Picks left or right from the base style's reading order. Context-dependent checks the cell
     * text for right-to-left script, the two fixed orders map directly, and any other order
     * returns wantedHAlign unchanged. Example: right-to-left order gives right even when left was
     * wanted.
     */
    public FunctionEnums.HorizAlignKind resolveHAlign(FunctionEnums.HorizAlignKind wantedHAlign)
    {
        FunctionEnums.HorizAlignKind rv = wantedHAlign;
        switch (baseFormat.getReadingOrder())
        {
            case _cf_ro_context_dependent:
            {
                // The fetched text is released right after the direction check, so nothing here
                // keeps it.
                MutableString cellText = sheet.getCellValue2(row, column);
                if (BidiCheck.isRtlText(cellText))
                {
                    rv = FunctionEnums.HorizAlignKind._cf_ha_right;
                }
                else
                {
                    rv = FunctionEnums.HorizAlignKind._cf_ha_left;
                }
                if (cellText != null) cellText.release();
            }
            break;
            case _cf_ro_left_to_right:
            {
                rv = FunctionEnums.HorizAlignKind._cf_ha_left;
            }
            break;
            case _cf_ro_right_to_left:
            {
                rv = FunctionEnums.HorizAlignKind._cf_ha_right;
            }
            break;
            default:
            {

            }
            break;
        }
        return rv;
    }

    /**
     * Releases every cached result and clears all loaded flags so the next getter resolves afresh;
     * the cell record and base style are kept.
     */
    public void reset()
    {
        if (borderCache != null)
        {
            borderCache.release();
            borderCache = null;
        }
        borderLoaded = false;
        if (fontCache != null)
        {
            fontCache.release();
            fontCache = null;
        }
        fontLoaded = false;
        if (fillCache != null)
        {
            fillCache.release();
            fillCache = null;
        }
        fillLoaded = false;
        ArchiveCodec.releaseChildren(protectionCache);
        if (protectionCache != null)
        {
            protectionCache.release();
            protectionCache = null;
        }
        protectionLoaded = false;
        if (numberFormatCache != null)
        {
            numberFormatCache.release();
            numberFormatCache = null;
        }
        numberFormatLoaded = false;
    }

    /**
     * Cached results keep whatever was resolved for the old position until reset runs.
     */
    public void setPosition(int currentRow, int currentColumn)
    {
        row = currentRow;
        column = currentColumn;
    }

    /**
     * An existing record is reused through its own reset rather than replaced. The caches are not
     * reset here, so results already loaded stay until reset or until the record stops being
     * current.
     */
    public void setCellRecord(ConditionalFormatResolver resolver, int cellRow, int cellColumn, int styleIndex)
    {
        if (cellRecord == null)
        {
            cellRecord = new CellCondFormat(resolver, cellRow, cellColumn, styleIndex);
        }
        else
        {
            cellRecord.reset(cellRow, cellColumn, styleIndex);
        }
    }

    /**
     * The old pair is released only if owned and only when a different pair is passed, so passing
     * the current pair again keeps it alive. In both cases the pair then counts as not owned and
     * the caches are reset.
     */
    public void setBaseFormat(CellFormat7 stylePair)
    {
        if (stylePair != baseFormat)
        {
            if ((ownsBaseFormat) && (baseFormat != null))
            {
                baseFormat.release();
                baseFormat = null;
            }
            baseFormat = stylePair;
            ownsBaseFormat = false;
        }
        reset();
    }

    /**
     * Reports whether the record carries the icon-set bit; when it does, the icon set and icon
     * index are written to whichever sinks are non-null.
     */
    @Override
    public boolean isApplicable(ValueTypes.IconSetSink byKindSink, ByteBuf byRefIndex)
    {
        boolean applicable = false;
        CellCondFormat cellRecord = getCellRecord();
        if ((cellRecord != null) && ((cellRecord.getFlags() & ValueTypes.PropertyFlags._cffpt_iconset.getValue()) != 0))
        {
            if (byKindSink != null)
            {
                byKindSink.setIconSet(cellRecord.getIconSet());
            }
            if (byRefIndex != null)
            {
                byRefIndex.setIndex(cellRecord.getIconIndex());
            }
            applicable = true;
        }

        return applicable;
    }

    @Override
    public BorderImport getBorder()
    {
        BorderImport border = null;
        CellCondFormat cellRecord = getCellRecord();
        // Flags are read only on the first resolution; later calls pass 0 but also skip every
        // branch that uses them.
        int cffFlags = ((!borderLoaded) && (cellRecord != null)) ? cellRecord.getFlags() : 0;
        if (!borderLoaded)
        {
            // Each side is taken from the record only when its bit is set; with no side bits the
            // merge is skipped and the base border is used.
            CellSignature topBorder = (cffFlags & ValueTypes.PropertyFlags._cffpt_top_border.getValue()) != 0 ? cellRecord.getTopBorder() : null;
            CellSignature bottomBorder = (cffFlags & ValueTypes.PropertyFlags._cffpt_bottom_border.getValue()) != 0 ? cellRecord.getBottomBorder() : null;
            CellSignature leftBorder = (cffFlags & ValueTypes.PropertyFlags._cffpt_left_border.getValue()) != 0 ? cellRecord.getLeftBorder() : null;
            CellSignature rightBorder = (cffFlags & ValueTypes.PropertyFlags._cffpt_right_border.getValue()) != 0 ? cellRecord.getRightBorder() : null;
            if ((topBorder != null) || (bottomBorder != null) || (leftBorder != null) || (rightBorder != null))
            {
                // Starting from a copy of the base border, or an empty one, lets sides without an
                // override keep their base value. Example: only the top bit set changes the top
                // and keeps the base bottom, left and right.
                BorderImport baseBorder = baseFormat.getBorder();
                BorderFormat mergedBorder = null;
                if (baseBorder != null)
                {
                    mergedBorder = new BorderFormat(baseBorder);
                }
                else
                {
                    mergedBorder = new BorderFormat();
                }
                if (topBorder != null)
                {
                    mergedBorder.setTop(topBorder);
                }
                if (bottomBorder != null)
                {
                    mergedBorder.setBottom(bottomBorder);
                }
                if (leftBorder != null)
                {
                    mergedBorder.setLeft(leftBorder);
                }
                if (rightBorder != null)
                {
                    mergedBorder.setRight(rightBorder);
                }
                borderCache = new BorderImport(mergedBorder);
                if (mergedBorder != null) mergedBorder.release();
            }
        }
        if (borderCache != null)
        {
            if (!borderLoaded)
            {
                // On the first resolution the tracker sees the merged border and the record's
                // flags; a null answer keeps the merge.
                BorderImport tracked = sheet.referenceTracker.resolveBorder(getRow(), getColumn(), borderCache, cffFlags);
                if (tracked != null)
                {
                    if (borderCache != null)
                    {
                        borderCache.release();
                        borderCache = null;
                    }

                    borderCache = tracked;
                }
            }
            border = borderCache;
        }
        else
        {
            if (!borderLoaded)
            {
                // Without conditional sides the tracker sees the base border with no flags. Its
                // answer, possibly null, becomes the cache, and a null cache falls back to the
                // base border on every later call.
                borderCache = sheet.referenceTracker.resolveBorder(getRow(), getColumn(), baseFormat.getBorder(), 0);
            }
            border = (borderCache != null) ? borderCache : baseFormat.getBorder();
        }
        if (!borderLoaded)
        {
            // Set after both paths, so a null result is not looked up again until reset.
            borderLoaded = true;
        }

        return border;
    }

    @Override
    public FontFormat getFont()
    {
        CellCondFormat cellRecord = getCellRecord();
        boolean hasColor = false;
        // -256 marks an absent color, the same value getColorIndexFor is checked against for "no
        // color".
        int currentColor = -256;
        boolean hasBold = false;
        boolean currentBold = false;
        boolean hasItalic = false;
        boolean currentItalic = false;
        boolean hasUnderline = false;
        ValueTypes.UnderlineType currentUnderline = ValueTypes.UnderlineType._ut_none;
        boolean hasStrikethrough = false;
        boolean currentStrikethrough = false;
        int stylePropFlags = 0;
        // Everything below runs once per reset; afterwards only the cache or the base font is
        // returned.
        if (!fontLoaded)
        {
            fontLoaded = true;
            if (cellRecord != null)
            {
                stylePropFlags = cellRecord.getFlags();
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_text_color.getValue()) != 0)
            {
                currentColor = cellRecord.getTextColor();
                hasColor = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_bold.getValue()) != 0)
            {
                currentBold = cellRecord.isBold();
                hasBold = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_italic.getValue()) != 0)
            {
                currentItalic = cellRecord.isItalic();
                hasItalic = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_underline.getValue()) != 0)
            {
                currentUnderline = cellRecord.getUnderline();
                hasUnderline = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_strikethrough.getValue()) != 0)
            {
                currentStrikethrough = cellRecord.isStrikethrough();
                hasStrikethrough = true;
            }
            // Without a conditional text color, getColorIndexFor may supply one for the cell when
            // a number format exists. Its text-color bit is then added, so the tracker sees it as
            // an override.
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_text_color.getValue()) == 0)
            {
                // This local holds the number format and only tests that one exists; it shadows
                // the baseFormat field until the block ends.
                FormatSpec baseFormat = getNumberFormat();
                if (baseFormat != null)
                {
                    FormulaCell3 cell = sheet.getCell2(getRow(), getColumn());
                    if (cell != null)
                    {
                        int colorIndex = getColorIndexFor(cell);
                        if (colorIndex != -256)
                        {
                            currentColor = colorIndex;
                            hasColor = true;
                            stylePropFlags |= ValueTypes.PropertyFlags._cffpt_text_color.getValue();
                        }
                    }
                }
            }
            // Overrides go onto a copy of the base font, or a fresh one. setIndex2 takes the
            // color, setVisible bold, setEnabled italic, setKind underline and setLocked
            // strikethrough.
            if ((hasColor) || (hasBold) || (hasItalic) || (hasUnderline) || (hasStrikethrough))
            {
                FontFormat currentFont2 = baseFormat.getFont();

                SeriesProperties mergedFont2 = (currentFont2 != null) ? new SeriesProperties(currentFont2) : new SeriesProperties();
                if (hasColor)
                {
                    mergedFont2.setIndex2(currentColor);
                }
                if (hasBold)
                {
                    mergedFont2.setVisible(currentBold);
                }
                if (hasItalic)
                {
                    mergedFont2.setEnabled(currentItalic);
                }
                if (hasUnderline)
                {
                    mergedFont2.setKind(currentUnderline);
                }
                if (hasStrikethrough)
                {
                    mergedFont2.setLocked(currentStrikethrough);
                }
                fontCache = new FontFormat(mergedFont2);
                if (mergedFont2 != null) mergedFont2.release();
            }
            FontFormat currentFont = baseFormat.getFont();

            FontFormat printerFont = null;
            CellFormat7 printerPair = sheet.printer.getDefaultDxf();
            if (printerPair != null)
            {
                printerFont = printerPair.getFont();
            }

            // The tracker's flags combine the record's overrides with the attributes where the
            // base font differs from the printer default font. When the style's index has its own
            // pair with a font, the attributes where that font differs from the same default are
            // added too.
            int styleFlags = diffStyleFlags(stylePropFlags, currentFont, printerFont);

            CellFormat7 xfPair = sheet.printer.getDxf(baseFormat.getXfIndex());

            FontFormat xfFont = null;
            if (xfPair != null)
            {
                xfFont = xfPair.getFont();
            }

            styleFlags = (xfFont != null) ? diffStyleFlags(styleFlags, xfFont, printerFont) : styleFlags;

            // The tracker sees the merged font when one was built, otherwise the base font; a
            // non-null answer replaces the cache.
            FontFormat tracked2 = sheet.referenceTracker.resolveRunFormatting(getRow(), getColumn(), (fontCache == null) ? currentFont : fontCache, styleFlags);
            if (tracked2 != null)
            {
                if (fontCache != null)
                {
                    fontCache.release();
                    fontCache = null;
                }
                fontCache = tracked2;
            }
        }

        // A null cache means no override and no tracker result, so the base font is returned.
        return (fontCache != null) ? fontCache : baseFormat.getFont();
    }

    @Override
    public FormatSpec getNumberFormat()
    {
        CellCondFormat cellRecord = getCellRecord();
        if (!numberFormatLoaded)
        {
            numberFormatLoaded = true;
            int stylePropFlags = (cellRecord != null) ? cellRecord.getFlags() : 0;
            // Only a set number-format bit creates a merged spec: the base spec, or an empty one,
            // with the record's custom code applied. Otherwise the cache stays null and the base
            // spec is returned on every call.
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_number_format_code.getValue()) != 0)
            {
                FormatSpec baseNumberFormat = baseFormat.getNumberFormat();
                FormatSpecEditor mergedFormat = null;
                if (baseNumberFormat != null)
                {
                    mergedFormat = new FormatSpecEditor(baseNumberFormat);
                }
                else
                {
                    mergedFormat = new FormatSpecEditor();
                }

                mergedFormat.setCustom(cellRecord.getNumberFormat());
                numberFormatCache = new FormatSpec(mergedFormat);
                if (mergedFormat != null) mergedFormat.release();
            }
        }

        return (numberFormatCache != null) ? numberFormatCache : baseFormat.getNumberFormat();
    }

    @Override
    public AlignmentImport getAlignment()
    {
        return baseFormat.getAlignment();
    }

    @Override
    public FlagPair getProtection()
    {

        return baseFormat.getProtection();
    }

    @Override
    public FillFormat2 getFill()
    {
        FillFormat2 xfFill = null;
        boolean useTrackedFill = false;
        CellCondFormat cellRecord = getCellRecord();
        // -256 again marks an absent color and is what FillFormat2 receives for a color with no
        // override.
        int backgroundColor = -256;
        boolean hasBackgroundColor = false;
        int foregroundColor = -256;
        boolean hasForegroundColor = false;
        // Pattern defaults to solid, and a pattern override alone builds no fill. Only a
        // background, foreground or gradient override builds one, and the pattern then travels
        // with it.
        ValueTypes.FillPattern pattern = ValueTypes.FillPattern._spt_solid;
        boolean hasGradient = false;
        GradientFill gradient = null;
        if (!fillLoaded)
        {
            int stylePropFlags = (cellRecord != null) ? cellRecord.getFlags() : 0;
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_background_color.getValue()) != 0)
            {
                backgroundColor = cellRecord.getBackgroundColor();
                hasBackgroundColor = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_foreground_color.getValue()) != 0)
            {
                foregroundColor = cellRecord.getForegroundColor();
                hasForegroundColor = true;
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_pattern_type.getValue()) != 0)
            {
                pattern = cellRecord.getPattern();
            }
            if ((stylePropFlags & ValueTypes.PropertyFlags._cffpt_gradient.getValue()) != 0)
            {
                gradient = cellRecord.getGradientFill();
                hasGradient = true;
            }
            if ((hasBackgroundColor) || (hasForegroundColor) || (hasGradient))
            {

                fillCache = new FillFormat2(backgroundColor, foregroundColor, pattern, gradient, null);
            }
        }

        FillFormat2 fill;
        if (fillCache != null)
        {
            fill = fillCache;
        }
        else
        {
            // Without a conditional fill, how the base fill compares with the printer default
            // decides whether the tracker's fill may replace it.
            fill = baseFormat.getFill();
            CellFormat7 printerPair = sheet.printer.getDefaultDxf();
            CellFormat7 xfPair = sheet.printer.getDxf(baseFormat.getXfIndex());
            FillFormat2 printerFill = (printerPair != null) ? printerPair.getFill() : null;
            if (xfPair != null)
            {
                xfFill = xfPair.getFill();
            }
            // the tracked fill is only consulted while the cell's fill still looks like the default one
            if (fill == null)
            {
                useTrackedFill = true;
            }
            else
            {
                int color = fill.getBackgroundColor();
                GradientFill baseGradient = fill.getGradient();
                boolean matchesDefault;
                if (printerFill != null)
                {
                    int printerColor = printerFill.getBackgroundColor();
                    GradientFill printerGradient = printerFill.getGradient();
                    // Against a printer default, matching means equal gradients when both exist,
                    // or no gradient on either side and equal background colors. Without a printer
                    // default it means background -256 and no gradient.
                    matchesDefault = ((baseGradient != null) && (printerGradient != null) && baseGradient.isSameAs(printerGradient)) || ((baseGradient == null) && (printerGradient == null) && (color == printerColor));
                }
                else
                {
                    matchesDefault = (color == -256) && (baseGradient == null);
                }
                // When the style's index has its own pair with a fill, that fill must also match
                // the default, or useTrackedFill stays false. Example: no printer pair, xf fill
                // -256 without gradient and base fill -256 without gradient, so the tracked fill
                // is used.
                if (xfFill != null)
                {
                    int xfColor = xfFill.getBackgroundColor();
                    GradientFill xfGradient = xfFill.getGradient();
                    if (printerFill != null)
                    {
                        int printerColor = printerFill.getBackgroundColor();
                        GradientFill printerGradient = printerFill.getGradient();
                        if ((xfColor == printerColor) && ((xfGradient == null) || xfGradient.isSameAs(printerGradient)) && ((xfGradient != null) || (printerGradient == null)))
                        {
                            useTrackedFill = matchesDefault;
                        }
                    }
                    else if ((xfColor == -256) && (xfGradient == null))
                    {
                        useTrackedFill = matchesDefault;
                    }
                }
                else
                {
                    useTrackedFill = matchesDefault;
                }
            }
            if (useTrackedFill)
            {
                // The tracker is asked only on the first resolution. A non-null result is cached,
                // so later calls take the fillCache branch; a null result leaves the base fill.
                if (!fillLoaded)
                {
                    fillCache = sheet.referenceTracker.buildConditionalStyleAt(getRow(), getColumn());
                }
                fill = (fillCache != null) ? fillCache : fill;
            }
        }
        if (!fillLoaded)
        {
            fillLoaded = true;
        }

        return fill;
    }

    @Override
    public boolean isFormatted()
    {
        // Without a record the value counts as shown; with one, getShowValue decides.
        CellCondFormat cellRecord = getCellRecord();

        return (cellRecord != null) ? cellRecord.getShowValue() : true;
    }

    @Override
    public boolean isDerived()
    {
        // Reports the record's getReverseIcons, and false without a record.
        CellCondFormat cellRecord = getCellRecord();

        return (cellRecord != null) ? cellRecord.getReverseIcons() : false;
    }

    @Override
    public boolean isCustom()
    {
        // Reports the record's hasBorder, and false without a record.
        CellCondFormat cellRecord = getCellRecord();

        return cellRecord != null ? cellRecord.hasBorder() : false;
    }

    /**
     * Releases the record, every cache and the base pair, the pair only when owned. Unlike reset,
     * it leaves the loaded flags as they are.
     */
    @Override
    public void dispose()
    {
        if (cellRecord != null)
        {
            cellRecord.release();
            cellRecord = null;
        }
        if (borderCache != null)
        {
            borderCache.release();
            borderCache = null;
        }
        if (fontCache != null)
        {
            fontCache.release();
            fontCache = null;
        }
        if (fillCache != null)
        {
            fillCache.release();
            fillCache = null;
        }
        ArchiveCodec.releaseChildren(protectionCache);
        if (protectionCache != null)
        {
            protectionCache.release();
            protectionCache = null;
        }
        if (numberFormatCache != null)
        {
            numberFormatCache.release();
            numberFormatCache = null;
        }
        if ((ownsBaseFormat) && (baseFormat != null))
        {
            baseFormat.release();
            baseFormat = null;
        }
    }

    /**
     * A record that is no longer current resets every cache and is released. Until setCellRecord
     * supplies a new one, the getters then resolve from the base style alone. The getters call
     * this first, so a stale record clears the loaded flags before they are read.
     */
    public CellCondFormat getCellRecord()
    {
        if ((cellRecord != null) && (!cellRecord.isCurrent()))
        {
            reset();
            if (cellRecord != null)
            {
                cellRecord.release();
                cellRecord = null;
            }
        }

        return cellRecord;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    /**
     * Only general alignment is resolved. Invalid or empty cells align left, text goes through
     * resolveHAlign, numbers align right unless the style's data type is text, and logical and
     * error values center. Any other cell type keeps general. Example: a number in a text-typed
     * style with right-to-left reading order aligns right.
     */
    @Override
    public FunctionEnums.HorizAlignKind getHorizontalAlign()
    {
        FunctionEnums.HorizAlignKind actualHAlign = super.getHorizontalAlign();
        if (actualHAlign == FunctionEnums.HorizAlignKind._cf_ha_general)
        {
            ValueTypes.DataType dataType = baseFormat.getDataType();
            FunctionEnums.HorizAlignKind defaultAlign = FunctionEnums.HorizAlignKind._cf_ha_left;
            ValueTypes.CellType cellType = sheet.getSpanRange(row, column);
            switch (cellType)
            {
                case _ct_invalid:
                case _ct_empty:
                {
                    actualHAlign = FunctionEnums.HorizAlignKind._cf_ha_left;
                }

                break;
                case _ct_text:
                {
                    actualHAlign = resolveHAlign(defaultAlign);
                }

                break;
                case _ct_number:
                {
                    if (dataType == ValueTypes.DataType._dt_text)
                    {
                        actualHAlign = resolveHAlign(defaultAlign);
                    }
                    else
                    {
                        actualHAlign = FunctionEnums.HorizAlignKind._cf_ha_right;
                    }
                }

                break;
                case _ct_logical:
                case _ct_error_value:
                {
                    actualHAlign = FunctionEnums.HorizAlignKind._cf_ha_center;
                }

                break;
            }

        }
        return actualHAlign;
    }
}
