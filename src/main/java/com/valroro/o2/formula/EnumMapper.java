/*
 * Maps between the integer style codes of a cell-style model and the ValueTypes enums (underline,
 * vertical alignment, fill pattern, conditional-format rule, icon set, value type, data-bar axis,
 * operator, time period), and turns style objects into the XML-side model objects that describe
 * them. toSheetFormatXml is the main conversion path: it hands borders to toFillXml, fonts to
 * toCellStyleXml and gradients to toFontXml, and every color on that path passes through
 * mergeColorStop. The class also builds the fixed XML parts of a new workbook package.
 * initWorkbookParts calls createContentTypesPart, createRelationshipsPart, createStylesXml,
 * writeWorkbookXml and initStylesPart in a fixed order, and writeThemePart later adds to the
 * content types and relationships those calls left on the WorkbookPackage. Several methods release
 * MutableString values returned by the calls they make, so each new string has a single owner.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.datetime.Element;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.TextValue;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableString;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;

/**
 * Every member is static and no instance state is kept. writeXmlDeclaration is called without a
 * qualifier and is not declared here, so it resolves through the AttributeUtil superclass chain.
 */
public class EnumMapper extends AttributeUtil {

    /**
     * Inverse of toVertAlign: subscript gives 1, superscript gives 2, and baseline or any other
     * constant gives 0. A switch on a null enum throws NullPointerException, so vertAlign must not
     * be null.
     */
    public static int vertAlignToCode(ValueTypes.FontVertAlign vertAlign) {
        int v0;
        switch (vertAlign) {
            case _fvt_subscript:
                v0 = 1;
                break;
            case _fvt_superscript:
                v0 = 2;
                break;
            default:
                v0 = 0;
                break;
        }
        return v0;
    }

    /**
     * Inverse of toUnderlineType. single gives 3, double gives 1, single accounting gives 4,
     * double accounting gives 2, and anything else gives 0. So toUnderlineType(4) yields
     * _ut_single_accounting, and this method maps that back to 4. vertAlign's null rule applies
     * here too: a null underline throws NullPointerException.
     */
    public static int underlineToCode(ValueTypes.UnderlineType underline) {
        int v0;
        switch (underline) {
            case _ut_single:
                v0 = 3;
                break;
            case _ut_double:
                v0 = 1;
                break;
            case _ut_single_accounting:
                v0 = 4;
                break;
            case _ut_double_accounting:
                v0 = 2;
                break;
            default:
                v0 = 0;
                break;
        }
        return v0;
    }

    /**
     * Returns a single-cell reference when both corners are the same cell, otherwise "start:end".
     * Each corner is produced by BuiltinNumberFormats.currencyFormat from a column and row. For
     * example, (1,1,1,1) takes the single branch, while (1,1,3,4) formats both corners and joins
     * them with a colon. The caller owns the returned string.
     */
    public static MutableString cellRangeRef(int firstCol, int firstRow, int lastCol, int lastRow) {
        MutableString result, range, start, end;
        // Both the column and the row must match. A range that spans only one row or only one
        // column still takes the two-corner branch.
        if (firstCol == lastCol && firstRow == lastRow) {
            result = BuiltinNumberFormats.currencyFormat(firstCol, firstRow);
        } else {
            // The corner strings are temporary in this branch. They are released below once their
            // text has been appended to range.
            start = BuiltinNumberFormats.currencyFormat(firstCol, firstRow);
            end = BuiltinNumberFormats.currencyFormat(lastCol, lastRow);
            // range starts from start, then gets the ':' separator and the end text, in that
            // order. Swapping these calls would move the colon.
            range = ArchiveCodec.makeKeyOrNull(start, true);
            ArchiveCodec.appendChar((TextBuilder)range, ':');
            ArchiveCodec.appendIfNotNull((TextBuilder)range, end);
            // The null checks cover currencyFormat results that are null. In the single-cell
            // branch the result is returned directly and is not released.
            if (start != null) {
                start.release();
            }
            if (end != null) {
                end.release();
            }
            result = range;
        }
        return result;
    }

    /**
     * Converts one border side into an ExpressionPart. The line style is remapped through
     * toNumFmtId and the color through mergeColorStop. A null side returns null, so
     * toSheetFormatXml leaves that slot null instead of writing an empty part.
     */
    public static ExpressionPart toFillXml(CellBorder border) {
        ExpressionPart v0;
        if (border == null) {
            v0 = null;
        } else {
            ExpressionPart v4 = new ExpressionPart();
            v4.setStyle(EnumMapper.toNumFmtId(border.lineStyle));
            // Any color already held by the new part is passed as oldValue, so mergeColorStop
            // releases it before the replacement is stored. A null border.color makes
            // mergeColorStop return null, which clears the color.
            v4.setColor(EnumMapper.mergeColorStop(v4.getColor(), border.color));
            v0 = v4;
        }
        return v0;
    }

    /**
     * Copies each font property whose presence flag is set into CellFlags and records which ones
     * were copied in a bitmask stored with setLevel. Presence flags map to bits as follows: 1→0x1
     * (bold), 2→0x2, 8192→0x4, 4→0x8, 32→0x10, 2048→0x20, 4096→0x40. For example, a font with
     * flags 1 and 32 yields level 0x11 (17). A null font returns null.
     */
    public static CellFlags toCellStyleXml(FontSettings font) {
        CellFlags cellFlags;
        if (font != null) {
            cellFlags = new CellFlags();
            // Starting at 0x1 and clearing it when flag 1 is absent is the same as setting bit 0x1
            // only when bold was copied. The later bits are OR-ed onto that starting value.
            int flags = 0x00000001;
            // reset is called on the font before any hasFlag check, and that order is kept.
            font.reset();
            if (font.hasFlag(1)) {
                cellFlags.setDirty(font.getBold());
            } else {
                flags = 0;
            }
            if (font.hasFlag(2)) {
                cellFlags.setLocked(font.getItalic());
                flags |= 0x00000002;
            }
            if (font.hasFlag(8192)) {
                cellFlags.setHidden(font.getStrike());
                flags |= 0x00000004;
            }
            if (font.hasFlag(4)) {
                // The raw underline code is turned into the enum here; underlineToCode does the
                // reverse.
                cellFlags.setType(toUnderlineType(font.getUnderline()));
                flags |= 0x00000008;
            }
            if (font.hasFlag(2048)) {
                cellFlags.setEnabled(font.getOutline());
                flags |= 0x00000020;
            }
            if (font.hasFlag(4096)) {
                cellFlags.setSelected(font.getShadow());
                flags |= 0x00000040;
            }
            if (font.hasFlag(32)) {
                // The existing value color is handed to mergeColorStop as oldValue, so it is
                // released and replaced, not mutated.
                cellFlags.setValue(mergeColorStop(cellFlags.getValue(), font.getColor()));
                flags |= 0x00000010;
            }
            cellFlags.setLevel(flags);
        } else {
            cellFlags = null;
        }
        return cellFlags;
    }

    /**
     * Converts a gradient fill. The five edge and angle values are copied one to one: bottom→min,
     * degree→max, left→step, right→scale, top→offset. Gradient type 0 or 1 is copied as count, and
     * any other type leaves count at whatever NumericValue starts with. A null gradient returns
     * null.
     */
    public static NumericValue toFontXml(GradientFill2 gradient) {
        ArrayValue stops;
        NodeList values;
        NumericValue numericValue;
        int count, i;
        if (gradient != null) {
            numericValue = new NumericValue();
            numericValue.setMinValue(gradient.getBottom());
            numericValue.setMaxValue(gradient.getDegree());
            numericValue.setStep(gradient.getLeft());
            numericValue.setScale(gradient.getRight());
            numericValue.setOffset(gradient.getTop());
            TextHighlightState highlight = null;
            switch (gradient.getType()) {
                case 0:
                    numericValue.setCount(0);
                    break;
                case 1:
                    numericValue.setCount(1);
                    break;
                default:
                    break;
            }
            stops = gradient.getStops();
            // index always receives the stop count, even 0. Samples and values are set only when
            // at least one stop exists, so an empty stop list leaves them unset.
            count = ArchiveCodec.countItems(stops);
            numericValue.setIndex(count);
            if (count > 0) {
                // Positions and colors are filled in parallel at the same index. For example, two
                // stops at 0.0 and 1.0 give samples [0.0, 1.0] and two StyleColors in values. The
                // loop bound is counted again from the same stops list, which is not modified in
                // between, so it matches the array length.
                double[] stopPos = new double[count];
                values = ArchiveCodec.getDefaultState();
                i = 0;
                for (int count2 = ArchiveCodec.countItems(stops); i < count2; i++) {
                    highlight = ((TextHighlightState)ArchiveCodec.itemAt2(stops, i));
                    stopPos[i] = highlight.getPosition();
                    // null is passed as oldValue because each stop gets a fresh StyleColor and
                    // there is nothing to release.
                    StyleColor color = mergeColorStop(null, highlight.getColor());
                    ArchiveCodec.appendItem(values, color, false);
                }
                numericValue.setSamples(stopPos);
                numericValue.setValues(values);
            }
        } else {
            numericValue = null;
        }
        return numericValue;
    }

    /**
     * Assembles the XML-side form of a cell style: border slots, fill, font flags and number
     * format. Each part is filled only when the style has it, except the font flags, which are
     * always set (possibly to null). cellStyle itself must not be null, because getBorder is
     * called on it directly.
     */
    public static FormulaBundle toSheetFormatXml(CellStyle2 cellStyle) {
        FormulaBundle bundle = new FormulaBundle();
        Borders borders = cellStyle.getBorder();
        if (borders != null) {
            // The six sides go into the slots in a fixed order: top, bottom, left, right,
            // diagonal, vertical. Code that reads the slots depends on this order.
            ExpressionSlots slots = new ExpressionSlots();
            slots.setFirst(toFillXml(borders.getTop(true)));
            slots.setSecond(toFillXml(borders.getBottom(true)));
            slots.setThird(toFillXml(borders.getLeft(true)));
            slots.setFourth(toFillXml(borders.getRight(true)));
            slots.setFifth(toFillXml(borders.getDiagonal(true)));
            slots.setSixth(toFillXml(borders.getVertical(true)));
            bundle.setSlots(slots);
        }
        Fill2 fill = cellStyle.getFill();
        if (fill != null) {
            FormulaData border = new FormulaData();
            // excludeNone is true here, so pattern code 99 becomes solid and not none.
            border.setPatternType(toPatternType(fill.getPatternType(), true));
            ColorSpec color = fill.getBgColor();
            if (color != null) {
                // For a solid pattern the colors are crossed: the style's background color becomes
                // the foreground stop, and (below) its foreground color becomes the background
                // stop. For example, a solid fill whose bgColor is set ends up with that color in
                // fgColorStop. Other patterns keep background as background and foreground as
                // foreground.
                if (border.getPatternType() == ValueTypes.FillPattern._spt_solid) {
                    border.setFgColorStop(mergeColorStop(border.getFgColorStop(), color));
                } else {
                    border.setBgColorStop(mergeColorStop(border.getBgColorStop(), color));
                }
            }
            // The foreground is handled after the background. In both branches the two colors
            // write to different stops, so the second never overwrites the first.
            color = fill.getFgColor();
            if (color != null) {
                if (border.getPatternType() == ValueTypes.FillPattern._spt_solid) {
                    border.setBgColorStop(mergeColorStop(border.getBgColorStop(), color));
                } else {
                    border.setFgColorStop(mergeColorStop(border.getFgColorStop(), color));
                }
            }
            // A fill without a gradient gives null here through toFontXml's null check.
            border.setGradient(toFontXml(fill.getGradient()));
            bundle.setFormula(border);
        }
        bundle.setFlags(toCellStyleXml(cellStyle.getFont()));
        NumberFormat2 numberFormat = cellStyle.getNumFmt();
        if(numberFormat != null) {
            TextRecord text = new TextRecord();
            // reset is called before the format is read. The numeric id is stored through
            // setLength alongside the format code text.
            numberFormat.reset();
            text.setText(numberFormat.getFormatCode());
            text.setLength(numberFormat.getNumFmtId());
            bundle.setText(text);
        }
        return bundle;
    }

    /**
     * Builds the package-root relationships part with one Relationship, Id rId1, that targets
     * xl/workbook.xml. initialize runs first because the child is added through entry.source.
     */
    public static ColorScheme2 createRelationshipsPart() {
        ColorScheme2 entry = new ColorScheme2();
        entry.initialize();

        Element child = entry.source.standaloneAttrs.addChild("Relationship", false);
        child.addAttribute("Id", new MutableString("rId1"));
        child.addAttribute("Type", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument"));
        child.addAttribute("Target", new MutableString("xl/workbook.xml"));

        return entry;
    }

    /**
     * Codes 1–18 map one to one onto the listed patterns, from solid to gray0625. Code 99 is
     * special: it maps to solid when excludeNone is true, otherwise to none. Every other code, 0
     * included, maps to none. For example, toPatternType(99, true) gives _spt_solid and
     * toPatternType(99, false) gives _spt_none.
     */
    public static ValueTypes.FillPattern toPatternType(int pattern, boolean excludeNone) {
        ValueTypes.FillPattern v0;
        switch (pattern) {
            case 1:
                v0 = ValueTypes.FillPattern._spt_solid;
                break;
            case 2:
                v0 = ValueTypes.FillPattern._spt_mediumGray;
                break;
            case 3:
                v0 = ValueTypes.FillPattern._spt_darkGray;
                break;
            case 4:
                v0 = ValueTypes.FillPattern._spt_lightGray;
                break;
            case 5:
                v0 = ValueTypes.FillPattern._spt_darkHorizontal;
                break;
            case 6:
                v0 = ValueTypes.FillPattern._spt_darkVertical;
                break;
            case 7:
                v0 = ValueTypes.FillPattern._spt_darkDown;
                break;
            case 8:
                v0 = ValueTypes.FillPattern._spt_darkUp;
                break;
            case 9:
                v0 = ValueTypes.FillPattern._spt_darkGrid;
                break;
            case 10:
                v0 = ValueTypes.FillPattern._spt_darkTrellis;
                break;
            case 11:
                v0 = ValueTypes.FillPattern._spt_lightHorizontal;
                break;
            case 12:
                v0 = ValueTypes.FillPattern._spt_lightVertical;
                break;
            case 13:
                v0 = ValueTypes.FillPattern._spt_lightDown;
                break;
            case 14:
                v0 = ValueTypes.FillPattern._spt_lightUp;
                break;
            case 15:
                v0 = ValueTypes.FillPattern._spt_lightGrid;
                break;
            case 16:
                v0 = ValueTypes.FillPattern._spt_lightTrellis;
                break;
            case 17:
                v0 = ValueTypes.FillPattern._spt_gray125;
                break;
            case 18:
                v0 = ValueTypes.FillPattern._spt_gray0625;
                break;
            case 99:
                if (excludeNone) {
                    v0 = ValueTypes.FillPattern._spt_solid;
                } else {
                    v0 = ValueTypes.FillPattern._spt_none;
                }
                break;
            default:
                v0 = ValueTypes.FillPattern._spt_none;
                break;
        }
        return v0;
    }

    /**
     * Builds a new StyleColor from colorSpec and releases oldValue first. Callers must replace
     * their reference with the result and not use oldValue afterwards. A null colorSpec returns
     * null and leaves oldValue as it is. Only one source is taken, in this priority: rgb (flag 8,
     * type 1), theme (flag 16, type 2), indexed (flag 4, type 3), auto (flag 2, type 0). With none
     * of these flags the result is type 0 with auto false.
     */
    public static StyleColor mergeColorStop(StyleColor oldValue, ColorSpec colorSpec) {
        StyleColor colorStop;
        // Returning before the release means a null colorSpec never touches oldValue. The caller
        // keeps a valid oldValue in that case.
        if (colorSpec == null) {
            colorStop = null;
        } else {
            if (oldValue != null) {
                oldValue.release();
            }

            // These locals are the defaults for whichever fields the chosen branch does not set. A
            // theme color, for example, keeps indexed 0 and the default rgb.
            int type = 0;
            boolean auto = false;
            int indexed = 0;
            // rgb keeps this default unless flag 8 is set, so theme, indexed and auto results all
            // carry it unchanged.
            int rgb = 0xFFFFFF00;
            int theme = 0;
            double tint = 0.0d;
            if (colorSpec.hasFlag(8)) {
                rgb = colorSpec.getRgb();
                type = 1;
            } else if (colorSpec.hasFlag(16)) {
                type = 2;
                theme = colorSpec.getTheme();
                // The tint is read only with flag 32 on a theme color. Without flag 32 the tint
                // stays 0.0.
                if (colorSpec.hasFlag(32)) {
                    tint = colorSpec.getTint();
                    auto = false;
                }
            } else if (colorSpec.hasFlag(4)) {
                indexed = colorSpec.getIndexed();
                type = 3;
            } else if (colorSpec.hasFlag(2)) {
                // The auto branch is reached only when none of flags 8, 16 and 4 is set. It leaves
                // type at 0, the same as when no flag is set at all; only the auto value tells the
                // two apart.
                auto = colorSpec.isAuto();
                type = 0;
            }
            colorStop = new StyleColor(type, auto, indexed, rgb, theme, tint);
        }
        return colorStop;
    }

    /**
     * Adds a theme part to an existing package. It registers a content-type override for
     * /xl/theme/theme1.xml, builds the theme XML root, and adds a workbook relationship that
     * targets theme/theme1.xml. It then fills the theme body through
     * AttributeUtil.addThemeDefinition and stores the XML with its override as one FieldHolder in
     * worksheet.parts.
     */
    public static void writeThemePart(WorkbookPackage worksheet) {
        OverrideEntry contentType =
                new OverrideEntry();
        // The override is appended to the overrides list before its fields are set, and is then
        // passed to addOverride as well. Both calls receive the same object.
        ArchiveCodec.appendItem(worksheet.contentTypes.overrides, contentType, false);
        contentType.partName = ArchiveCodec.copyOrDefault(new MutableString("/xl/theme/theme1.xml"), false, Constants.TriState._invalid_bool);
        contentType.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.theme+xml"), false, Constants.TriState._invalid_bool);
        worksheet.contentTypes.addOverride(contentType);

        XmlDeclaration themeXml = new XmlDeclaration();
        writeXmlDeclaration(themeXml.encodingAttrs);
        ((PathPattern) themeXml.standaloneAttrs).setPrefix(new MutableString("a:theme"));
        themeXml.standaloneAttrs.setAttribute("xmlns:a", new MutableString("http://schemas.openxmlformats.org/drawingml/2006/main"));
        themeXml.standaloneAttrs.setAttribute("name", new MutableString("Office Theme"));

        MutableString relId =
                new MutableString("theme/theme1.xml");
        // The id returned by addRelationship is not stored, only released. relId is reassigned to
        // that return value, so the input string is not released here.
        relId = worksheet.relationships.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme"), relId);
        if (relId != null) {
            relId.release();
        }
        // All three leading arguments are null. Only themeXml is given, and it receives the theme
        // content.
        AttributeUtil.addThemeDefinition(null, null, null, themeXml);
        FieldHolder holder = new FieldHolder(themeXml, contentType);
        ArchiveCodec.appendItem(worksheet.parts, holder, false);
        // themeXml is released last, after FieldHolder and the parts list have been given it.
        if (themeXml != null) {
            themeXml.release();
        }
    }

    /**
     * Builds every fixed part of a new workbook package, and the order matters where later steps
     * read earlier fields: the entry index, content types, root relationships, the styles part
     * (as WorkbookPackage.initStyles sets it up) with its document, the sheets read from the new
     * workbook.xml, and last the workbook relationships (initStylesPart). writeThemePart reads
     * those and contentTypes, so a theme can only be added after this method.
     */
    public static void initWorkbookParts(WorkbookPackage worksheet, boolean addDefaultSheet) {
        // Each step writes a WorkbookPackage field that later steps read. Moving a line can leave
        // a field null when the next step reads it.
        worksheet.partPackage = new EntryIndex();
        worksheet.contentTypes = createContentTypesPart(worksheet);
        worksheet.rootRels = createRelationshipsPart();
        worksheet.styleSheet = new StylesPart(worksheet);
        // workbookInfo is the styleSheet object returned by retain, cast to StyleBuilder. Setting
        // its document below therefore updates the styles part just created.
        worksheet.workbookInfo = (StyleBuilder) worksheet.styleSheet.retain();
        worksheet.workbookInfo.document = createStylesXml(worksheet);
        WorkbookPart workbookPart = new WorkbookPart();
        // workbookPart exists only so readSheets can read the sheets from its document. It is
        // released right after, and only sheetInfo is kept.
        writeWorkbookXml(workbookPart, addDefaultSheet);
        worksheet.sheetInfo = worksheet.readSheets(workbookPart.document);
        workbookPart.release();
        initStylesPart(worksheet);
        // This step runs only after initStylesPart, because it reads worksheet.relationships. The
        // value returned by getSheetRelation is released at once and not stored.
        if (addDefaultSheet) {
            worksheet.relationships.getSheetRelation().release();
        }
    }

    /**
     * Writes a new workbook document into workbook.document, replacing any document it held. The
     * root is workbook with its two namespace declarations, followed by fileVersion, workbookPr,
     * bookViews/workbookView with fixed window size and position, sheets, and calcPr. The sheets
     * element is always written, but it gets a child only when addDefaultSheet is true.
     */
    public static void writeWorkbookXml(WorkbookPart workbook, boolean addDefaultSheet) {

        workbook.document = new XmlDeclaration();
        writeXmlDeclaration(workbook.document.encodingAttrs);
        ((PathPattern) workbook.document.standaloneAttrs).setPrefix(new MutableString("workbook"));
        workbook.document.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));
        workbook.document.standaloneAttrs.addAttribute("xmlns:r", new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships"));

        Element version =
                workbook.document.standaloneAttrs.addChild("fileVersion", false);
        version.addAttribute("appName", new MutableString("xl"));
        version.addAttribute("lastEdited", new MutableString("4"));
        version.addAttribute("lowestEdited", new MutableString("4"));
        version.addAttribute("rupBuild", new MutableString("4506"));
        workbook.document.standaloneAttrs.addChildAttribute("workbookPr", "defaultThemeVersion", new MutableString("124226"));

        Element workbookView =
                workbook.document.standaloneAttrs.addChild("bookViews", false).addChild("workbookView", false);
        workbookView.addAttribute("xWindow", new MutableString("240"));
        workbookView.addAttribute("yWindow", new MutableString("240"));
        workbookView.addAttribute("windowWidth", new MutableString("25360"));
        workbookView.addAttribute("windowHeight", new MutableString("18780"));

        Element sheets =
                workbook.document.standaloneAttrs.addChild("sheets", false);
        // Without a default sheet, sheets stays empty and no sheet relationship is referenced.
        if (addDefaultSheet) {
            Element sheet =
                    sheets.addChildAttribute("sheet", "name", new MutableString("Sheet1"));
            sheet.addAttribute("sheetId", ArchiveCodec.getConstantString(2));
            // r:id must name a relationship in the workbook's relationships part that targets the
            // sheet: initWorkbookParts adds it after styles (rId1).
            sheet.addAttribute("r:id", new MutableString("rId2"));
        }

        workbook.document.standaloneAttrs.addChildAttribute("calcPr", "calcId", new MutableString("125725"));
    }

    /**
     * Remaps a border line-style code 1–13 onto another value in 1–13, and any other code onto 0.
     * For example, 1 gives 9, 7 gives 2 and 13 gives 1. toFillXml calls it on each border side's
     * lineStyle.
     */
    public static int toNumFmtId(int borderValue) {
        int v0;
        switch (borderValue) {
            case 1:
                v0 = 9;
                break;
            case 2:
                v0 = 11;
                break;
            case 3:
                v0 = 3;
                break;
            case 4:
                v0 = 4;
                break;
            case 5:
                v0 = 6;
                break;
            case 6:
                v0 = 7;
                break;
            case 7:
                v0 = 2;
                break;
            case 8:
                v0 = 10;
                break;
            case 9:
                v0 = 12;
                break;
            case 10:
                v0 = 8;
                break;
            case 11:
                v0 = 13;
                break;
            case 12:
                v0 = 5;
                break;
            case 13:
                v0 = 1;
                break;
            default:
                v0 = 0;
                break;
        }
        return v0;
    }

    /**
     * Builds the content-types part. It holds Default entries for the rels and xml extensions and
     * two overrides, one for /xl/workbook.xml and one for /xl/styles.xml. The constructor receives
     * the package, and the two overrides are also kept in named fields.
     */
    public static ContentTypeOverrides createContentTypesPart(WorkbookPackage worksheet) {
        ContentTypeOverrides entry = new ContentTypeOverrides(worksheet);
        entry.firstOverride = new OverrideEntry();
        entry.firstOverride.partName = ArchiveCodec.copyOrDefault(new MutableString("/xl/workbook.xml"), false, Constants.TriState._invalid_bool);
        entry.firstOverride.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"), false, Constants.TriState._invalid_bool);
        entry.stylesOverride = new OverrideEntry();
        entry.stylesOverride.partName = ArchiveCodec.copyOrDefault(new MutableString("/xl/styles.xml"), false, Constants.TriState._invalid_bool);
        entry.stylesOverride.contentType = ArchiveCodec.copyOrDefault(new MutableString("application/vnd.openxmlformats-officedocument.spreadsheetml.styles+xml"), false, Constants.TriState._invalid_bool);

        // The Types root and its Default children are written before the overrides are registered.
        // The overrides are registered last, once source holds this structure.
        entry.source = new XmlDeclaration();
        writeXmlDeclaration(entry.source.encodingAttrs);
        ((PathPattern) entry.source.standaloneAttrs).setPrefix(new MutableString("Types"));
        entry.source.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/package/2006/content-types"));
        // child is reused for the second Default element, and each addChild call appends a new
        // element.
        Element child = entry.source.standaloneAttrs.addChild("Default", false);
        child.addAttribute("Extension", new MutableString("rels"));
        child.addAttribute("ContentType", new MutableString("application/vnd.openxmlformats-package.relationships+xml"));
        child = entry.source.standaloneAttrs.addChild("Default", false);
        child.addAttribute("Extension", new MutableString("xml"));
        child.addAttribute("ContentType", new MutableString("application/xml"));

        entry.addOverride(entry.firstOverride);
        entry.addOverride(entry.stylesOverride);
        return entry;
    }

    /**
     * Builds the minimal styles document every new package starts with. It holds one font, two
     * fills (none and gray125), one empty border, one cell-style xf, three cell xfs, one Normal
     * cell style, and empty dxfs and tableStyles sections that carry the default table and pivot
     * style names.
     */
    public static XmlDeclaration createStylesXml(WorkbookPackage worksheet) {
        XmlDeclaration stylesXml = new XmlDeclaration();
        writeXmlDeclaration(stylesXml.encodingAttrs);
        ((PathPattern) stylesXml.standaloneAttrs).setPrefix(new MutableString("styleSheet"));
        stylesXml.standaloneAttrs.addAttribute("xmlns", new MutableString("http://schemas.openxmlformats.org/spreadsheetml/2006/main"));

        Element font = stylesXml.standaloneAttrs.addChildAttribute("fonts", "count", ArchiveCodec.getConstantString(2)).addChild("font", false);
        font.addChildAttribute("sz", "val", new MutableString("11"));
        font.addChildAttribute("color", "theme", ArchiveCodec.getConstantString(2));
        font.addChildAttribute("name", "val", new MutableString("Calibri"));
        font.addChildAttribute("family", "val", new MutableString("2"));
        font.addChildAttribute("scheme", "val", new MutableString("minor"));

        // The literal count "2" matches the two fill children appended below. Adding or removing a
        // fill means changing this count too.
        Element fill = stylesXml.standaloneAttrs.addChildAttribute("fills", "count", new MutableString("2"));
        fill.addChild("fill", false).addChildAttribute("patternFill", "patternType", new MutableString("none"));
        fill.addChild("fill", false).addChildAttribute("patternFill", "patternType", new MutableString("gray125"));

        Element border =
                stylesXml.standaloneAttrs.addChildAttribute("borders", "count", ArchiveCodec.getConstantString(2)).addChild("border", false);
        border.addChild("left", false);
        border.addChild("right", false);
        border.addChild("top", false);
        border.addChild("bottom", false);
        border.addChild("diagonal", false);

        Element cellStyleXf =
                stylesXml.standaloneAttrs.addChildAttribute("cellStyleXfs", "count", ArchiveCodec.getConstantString(2)).addChildAttribute("xf", "numFmtId", ArchiveCodec.getConstantString(1));
        cellStyleXf.addAttribute("fontId", ArchiveCodec.getConstantString(1));
        cellStyleXf.addAttribute("fillId", ArchiveCodec.getConstantString(1));
        cellStyleXf.addAttribute("borderId", ArchiveCodec.getConstantString(1));

        // The literal count "3" matches the three xf children below. Their order fixes each xf's
        // position in the list.
        Element cellXfs =
                stylesXml.standaloneAttrs.addChildAttribute("cellXfs", "count", new MutableString("3"));
        Element styles = cellXfs.addChildAttribute("xf", "numFmtId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("fontId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("fillId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("borderId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("xfId", ArchiveCodec.getConstantString(1));

        // The second and third xfs differ from the first only in numFmtId and the
        // applyNumberFormat attribute.
        styles = cellXfs.addChildAttribute("xf", "numFmtId", new MutableString("14"));
        styles.addAttribute("fontId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("fillId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("borderId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("xfId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("applyNumberFormat", ArchiveCodec.getConstantString(2));

        styles = cellXfs.addChildAttribute("xf", "numFmtId", new MutableString("9"));
        styles.addAttribute("fontId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("fillId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("borderId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("xfId", ArchiveCodec.getConstantString(1));
        styles.addAttribute("applyNumberFormat", ArchiveCodec.getConstantString(2));

        Element cellStyle =
                stylesXml.standaloneAttrs.addChildAttribute("cellStyles", "count", ArchiveCodec.getConstantString(2)).addChild("cellStyle", false);
        cellStyle.addAttribute("name", new MutableString("Normal"));
        cellStyle.addAttribute("xfId", ArchiveCodec.getConstantString(1));
        cellStyle.addAttribute("builtinId", ArchiveCodec.getConstantString(1));

        stylesXml.standaloneAttrs.addChildAttribute("dxfs", "count", ArchiveCodec.getConstantString(1));

        Element aStyle = stylesXml.standaloneAttrs.addChildAttribute("tableStyles", "count", ArchiveCodec.getConstantString(1));
        aStyle.addAttribute("defaultTableStyle", new MutableString("TableStyleMedium9"));
        aStyle.addAttribute("defaultPivotStyle", new MutableString("PivotStyleLight16"));

        return stylesXml;
    }

    /**
     * Inverse of underlineToCode. Codes 1–4 give double, double accounting, single and single
     * accounting, and 0 or any other code gives none. The pair round-trips for those four codes.
     */
    public static ValueTypes.UnderlineType toUnderlineType(int underline) {
        ValueTypes.UnderlineType v0;
        switch (underline) {
            case 1:
                v0 = ValueTypes.UnderlineType._ut_double;
                break;
            case 2:
                v0 = ValueTypes.UnderlineType._ut_double_accounting;
                break;
            case 3:
                v0 = ValueTypes.UnderlineType._ut_single;
                break;
            case 4:
                v0 = ValueTypes.UnderlineType._ut_single_accounting;
                break;
            default:
                v0 = ValueTypes.UnderlineType._ut_none;
                break;
        }
        return v0;
    }

    /**
     * Inverse of vertAlignToCode: 1 gives subscript, 2 gives superscript, and 0 or any other value
     * gives baseline.
     */
    public static ValueTypes.FontVertAlign toVertAlign(int vertAlign) {
        ValueTypes.FontVertAlign v0;
        switch (vertAlign) {
            case 1:
                v0 = ValueTypes.FontVertAlign._fvt_subscript;
                break;
            case 2:
                v0 = ValueTypes.FontVertAlign._fvt_superscript;
                break;
            default:
                v0 = ValueTypes.FontVertAlign._fvt_baseline;
                break;
        }
        return v0;
    }

    /**
     * Replaces worksheet.relationships with a fresh, initialized relation set, then adds the
     * styles relationship targeting styles.xml. A second call discards any relationships added
     * earlier, such as the theme's.
     */
    public static void initStylesPart(WorkbookPackage worksheet) {
        worksheet.relationships = new WorksheetRelation();
        worksheet.relationships.initialize();
        MutableString relId =
                new MutableString("styles.xml");
        // Only the id returned by addRelationship is released. The relationship itself stays in
        // the relation set.
        relId = worksheet.relationships.addRelationship(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles"), relId);
        if (relId != null) {
            relId.release();
        }
    }

    /**
     * Codes 1–18 map in order onto the rule types from aboveaverage to uniquevalues. 0 and any
     * unlisted code map to none. For example, 3 gives _cfrt_cellis and 11 gives _cfrt_expression.
     */
    public static ValueTypes.RuleFormatType toCfRuleType(int oldValue) {
        ValueTypes.RuleFormatType v0;
        switch (oldValue) {
            case 1:
                v0 = ValueTypes.RuleFormatType._cfrt_aboveaverage;
                break;
            case 2:
                v0 = ValueTypes.RuleFormatType._cfrt_beginswith;
                break;
            case 3:
                v0 = ValueTypes.RuleFormatType._cfrt_cellis;
                break;
            case 4:
                v0 = ValueTypes.RuleFormatType._cfrt_colorscale;
                break;
            case 5:
                v0 = ValueTypes.RuleFormatType._cfrt_containsblanks;
                break;
            case 6:
                v0 = ValueTypes.RuleFormatType._cfrt_containserrors;
                break;
            case 7:
                v0 = ValueTypes.RuleFormatType._cfrt_containstext;
                break;
            case 8:
                v0 = ValueTypes.RuleFormatType._cfrt_databar;
                break;
            case 9:
                v0 = ValueTypes.RuleFormatType._cfrt_duplicatevalues;
                break;
            case 10:
                v0 = ValueTypes.RuleFormatType._cfrt_endswith;
                break;
            case 11:
                v0 = ValueTypes.RuleFormatType._cfrt_expression;
                break;
            case 12:
                v0 = ValueTypes.RuleFormatType._cfrt_iconset;
                break;
            case 13:
                v0 = ValueTypes.RuleFormatType._cfrt_notcontainsblanks;
                break;
            case 14:
                v0 = ValueTypes.RuleFormatType._cfrt_notcontainserrors;
                break;
            case 15:
                v0 = ValueTypes.RuleFormatType._cfrt_notcontainstext;
                break;
            case 16:
                v0 = ValueTypes.RuleFormatType._cfrt_timeperiod;
                break;
            case 17:
                v0 = ValueTypes.RuleFormatType._cfrt_top10;
                break;
            case 18:
                v0 = ValueTypes.RuleFormatType._cfrt_uniquevalues;
                break;
            default:
                v0 = ValueTypes.RuleFormatType._cfrt_none;
                break;
        }
        return v0;
    }

    /**
     * Codes 1–20 are the same codes readIconSetCode produces from the iconSet attribute. So
     * "3Flags" reads as 3 and maps to _ist_3flags. Code 0 (from "NoIcons") and any unlisted code
     * map to noicons, unlike readIconSetCode's fallback of 4.
     */
    public static ValueTypes.IconSetType toIconSetType(int iconSet) {
        ValueTypes.IconSetType v0;
        switch (iconSet) {
            case 1:
                v0 = ValueTypes.IconSetType._ist_3arrows;
                break;
            case 2:
                v0 = ValueTypes.IconSetType._ist_3arrowsgray;
                break;
            case 3:
                v0 = ValueTypes.IconSetType._ist_3flags;
                break;
            case 4:
                v0 = ValueTypes.IconSetType._ist_3trafficlights1;
                break;
            case 5:
                v0 = ValueTypes.IconSetType._ist_3trafficlights2;
                break;
            case 6:
                v0 = ValueTypes.IconSetType._ist_3signs;
                break;
            case 7:
                v0 = ValueTypes.IconSetType._ist_3symbols;
                break;
            case 8:
                v0 = ValueTypes.IconSetType._ist_3symbols2;
                break;
            case 9:
                v0 = ValueTypes.IconSetType._ist_4arrows;
                break;
            case 10:
                v0 = ValueTypes.IconSetType._ist_4arrowsgray;
                break;
            case 11:
                v0 = ValueTypes.IconSetType._ist_4redtoblack;
                break;
            case 12:
                v0 = ValueTypes.IconSetType._ist_4rating;
                break;
            case 13:
                v0 = ValueTypes.IconSetType._ist_4trafficlights;
                break;
            case 14:
                v0 = ValueTypes.IconSetType._ist_5arrows;
                break;
            case 15:
                v0 = ValueTypes.IconSetType._ist_5arrowsgray;
                break;
            case 16:
                v0 = ValueTypes.IconSetType._ist_5rating;
                break;
            case 17:
                v0 = ValueTypes.IconSetType._ist_5quarters;
                break;
            case 18:
                v0 = ValueTypes.IconSetType._ist_3stars;
                break;
            case 19:
                v0 = ValueTypes.IconSetType._ist_3triangles;
                break;
            case 20:
                v0 = ValueTypes.IconSetType._ist_5boxes;
                break;
            default:
                v0 = ValueTypes.IconSetType._ist_noicons;
                break;
        }
        return v0;
    }

    // A missing or unrecognised iconSet attribute yields 4 (3TrafficLights1).
    public static int readIconSetCode(Element formula) {
        int code;
        // Each name is compared in turn, and the first match decides the code. A new MutableString
        // is built for each comparison.
        TextValue iconSet = formula.findAttribute("iconSet");
        if (iconSet == null) {
            code = 4;
        } else {
            if (iconSet.matches(new MutableString("3Arrows"))) {
                code = 1;
            } else {
                if (iconSet.matches(new MutableString("3ArrowsGray"))) {
                    code = 2;
                } else {
                    if (iconSet.matches(new MutableString("3Flags"))) {
                        code = 3;
                    } else {
                        if (iconSet.matches(new MutableString("3TrafficLights1"))) {
                            code = 4;
                        } else {
                            if (iconSet.matches(new MutableString("3TrafficLights2"))) {
                                code = 5;
                            } else {
                                if (iconSet.matches(new MutableString("3Signs"))) {
                                    code = 6;
                                } else {
                                    if (iconSet.matches(new MutableString("3Symbols"))) {
                                        code = 7;
                                    } else {
                                        if (iconSet.matches(new MutableString("3Symbols2"))) {
                                            code = 8;
                                        } else {
                                            if (iconSet.matches(new MutableString("4Arrows"))) {
                                                code = 9;
                                            } else {
                                                if (iconSet.matches(new MutableString("4ArrowsGray"))) {
                                                    code = 10;
                                                } else {
                                                    if (iconSet.matches(new MutableString("4RedToBlack"))) {
                                                        code = 11;
                                                    } else {
                                                        if (iconSet.matches(new MutableString("4Rating"))) {
                                                            code = 12;
                                                        } else {
                                                            if (iconSet.matches(new MutableString("4TrafficLights"))) {
                                                                code = 13;
                                                            } else {
                                                                if (iconSet.matches(new MutableString("5Arrows"))) {
                                                                    code = 14;
                                                                } else {
                                                                    if (iconSet.matches(new MutableString("5ArrowsGray"))) {
                                                                        code = 15;
                                                                    } else {
                                                                        if (iconSet.matches(new MutableString("5Rating"))) {
                                                                            code = 16;
                                                                        } else {
                                                                            if (iconSet.matches(new MutableString("5Quarters"))) {
                                                                                code = 17;
                                                                            } else {
                                                                                if (iconSet.matches(new MutableString("3Stars"))) {
                                                                                    code = 18;
                                                                                } else {
                                                                                    if (iconSet.matches(new MutableString("3Triangles"))) {
                                                                                        code = 19;
                                                                                    } else {
                                                                                        if (iconSet.matches(new MutableString("5Boxes"))) {
                                                                                            code = 20;
                                                                                        } else {
                                                                                            // NoIcons is the one name mapped to 0, which
                                                                                            // toIconSetType turns into _ist_noicons.
                                                                                            if (iconSet.matches(new MutableString("NoIcons"))) {
                                                                                                code = 0;
                                                                                            } else {
                                                                                                // Any value that matches none of the names falls
                                                                                                // back to 4, the same code as an absent attribute.
                                                                                                code = 4;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return code;
    }

    /**
     * Codes 1–8 give formula, max, min, num, percent, percentile, automin and automax. 0 and any
     * other code give none.
     */
    public static ValueTypes.CfValueType toCfValueType(int valueType) {
        ValueTypes.CfValueType v0;
        switch (valueType) {
            case 1:
                v0 = ValueTypes.CfValueType._cfvo_formula;
                break;
            case 2:
                v0 = ValueTypes.CfValueType._cfvo_max;
                break;
            case 3:
                v0 = ValueTypes.CfValueType._cfvo_min;
                break;
            case 4:
                v0 = ValueTypes.CfValueType._cfvo_num;
                break;
            case 5:
                v0 = ValueTypes.CfValueType._cfvo_percent;
                break;
            case 6:
                v0 = ValueTypes.CfValueType._cfvo_percentile;
                break;
            case 7:
                v0 = ValueTypes.CfValueType._cfvo_automin;
                break;
            case 8:
                v0 = ValueTypes.CfValueType._cfvo_automax;
                break;
            default:
                v0 = ValueTypes.CfValueType._cfvo_none;
                break;
        }
        return v0;
    }

    /**
     * Only 1 (middle) and 2 (none) are listed. 0 and every other value, negatives included, give
     * auto.
     */
    public static ValueTypes.DataBarAxis toDataBarAxis(int posValue) {
        ValueTypes.DataBarAxis v0;
        switch (posValue) {
            case 1:
                v0 = ValueTypes.DataBarAxis._dbap_middle;
                break;
            case 2:
                v0 = ValueTypes.DataBarAxis._dbap_none;
                break;
            default:
                v0 = ValueTypes.DataBarAxis._dbap_auto;
                break;
        }
        return v0;
    }

    /**
     * There is no case for 1: codes 1 and 13 and up, like 0, fall to the default, beginswith.
     * Codes 2–12 map in order from between to notequal. For example, 6 gives _cfrot_greaterthan.
     */
    public static ValueTypes.RuleOperatorType toCfOperator(int operator) {
        ValueTypes.RuleOperatorType v0;
        switch (operator) {
            case 2:
                v0 = ValueTypes.RuleOperatorType._cfrot_between;
                break;
            case 3:
                v0 = ValueTypes.RuleOperatorType._cfrot_containstext;
                break;
            case 4:
                v0 = ValueTypes.RuleOperatorType._cfrot_endswith;
                break;
            case 5:
                v0 = ValueTypes.RuleOperatorType._cfrot_equal;
                break;
            case 6:
                v0 = ValueTypes.RuleOperatorType._cfrot_greaterthan;
                break;
            case 7:
                v0 = ValueTypes.RuleOperatorType._cfrot_greaterthanorequal;
                break;
            case 8:
                v0 = ValueTypes.RuleOperatorType._cfrot_lessthan;
                break;
            case 9:
                v0 = ValueTypes.RuleOperatorType._cfrot_lessthanorequal;
                break;
            case 10:
                v0 = ValueTypes.RuleOperatorType._cfrot_notbetween;
                break;
            case 11:
                v0 = ValueTypes.RuleOperatorType._cfrot_notcontains;
                break;
            case 12:
                v0 = ValueTypes.RuleOperatorType._cfrot_notequal;
                break;
            default:
                v0 = ValueTypes.RuleOperatorType._cfrot_beginswith;
                break;
        }
        return v0;
    }

    /**
     * Codes 2–10 map in order from lastmonth to yesterday. 1, 0 and any unlisted value all give
     * last7days through the default branch.
     */
    public static ValueTypes.CfrType toTimePeriod(int value) {
        ValueTypes.CfrType v0;
        switch (value) {
            case 2:
                v0 = ValueTypes.CfrType._cfrtpt_lastmonth;
                break;
            case 3:
                v0 = ValueTypes.CfrType._cfrtpt_lastweek;
                break;
            case 4:
                v0 = ValueTypes.CfrType._cfrtpt_nextmonth;
                break;
            case 5:
                v0 = ValueTypes.CfrType._cfrtpt_nextweek;
                break;
            case 6:
                v0 = ValueTypes.CfrType._cfrtpt_thismonth;
                break;
            case 7:
                v0 = ValueTypes.CfrType._cfrtpt_thisweek;
                break;
            case 8:
                v0 = ValueTypes.CfrType._cfrtpt_today;
                break;
            case 9:
                v0 = ValueTypes.CfrType._cfrtpt_tomorrow;
                break;
            case 10:
                v0 = ValueTypes.CfrType._cfrtpt_yesterday;
                break;
            default:
                v0 = ValueTypes.CfrType._cfrtpt_last7days;
        }
        return v0;
    }
}
