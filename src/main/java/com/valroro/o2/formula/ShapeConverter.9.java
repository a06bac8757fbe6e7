package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.o2.formula.util.ValueHolder;
import com.valroro.o2.formula.util.XmlElement;
import com.valroro.text.ByteBuf;
import com.valroro.text.ItemList;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

// Converts run contents, section page setup, tables, rows and cells, and
// character formatting into the output document model.
public class ShapeConverter extends ShapeBuilder {

    /**
     * Walks the run's contents in order and appends one output element per item to parentTextRun.
     * Open fields live on session.fieldStack, so a field may begin in one call and end in a later
     * one.
     */
    public static void addRunContents(ParagraphWriter parentTextRun, SourceRun column,
                                      SourceParagraph parentParagraph, RunGroup run,
                                      NumberingDefinition2 splitAfter,
                                      int level, ShapeSelectionState session) {

        ItemList contents = column.getContents();
        int contentCount = ArchiveCodec.size(contents);

        for (int i = 0; i < contentCount; i++) {
            ElementCursor content = (ElementCursor) ArchiveCodec.get(contents, i);
            ContentElement object = null;
            if (content.isText()) {
                // A text element with no text produces nothing. object stays null, so the element
                // gets no source link and joins no run group.
                if (content.hasText()) {
                    object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                    convertRun((TextRun) object, content, level, session);
                }
            } else if (content.isDrawing()) {
                DrawingSource drawing = content.drawing;
                GraphicFrame frame;
                if (drawing.isPicture()) {
                    if (drawing.isInline()) {
                        object = buildShape(parentTextRun, content, session);
                    } else {
                        object = createShape(parentTextRun, content, session);
                    }
                } else if (drawing.isChart()) {
                    if (drawing.isInline()) {
                        frame = parentTextRun.addGraphicFrame(Integer.MAX_VALUE);
                        object = frame;
                        convertExtent(drawing, frame);

                        ChartShape chart = loadChartShape(object, content, session);
                        ((GraphicFrame) object).setChart(chart);
                        // The frame now holds the chart, so this method drops its own reference.
                        // The diagram below follows the same pattern.
                        if (chart != null) {
                            chart.release();
                            chart = null;
                        }
                    } else {
                        object = parentTextRun.addShape();
                        attachPart((ShapeElement) object, content, session);
                    }
                } else if (drawing.isDiagram()) {
                    if (drawing.isInline()) {
                        frame = parentTextRun.addGraphicFrame(Integer.MAX_VALUE);
                        object = frame;
                        convertExtent(drawing, frame);

                        DiagramShape diagram = createDiagram(object, content, session);
                        ((GraphicFrame) object).setDiagram(diagram);
                        if (diagram != null) {
                            diagram.release();
                            diagram = null;
                        }
                    } else {
                        object = parentTextRun.addShape();
                        importShape((ShapeElement) object, content, session);
                    }
                } else if (drawing.isInline()) {
                    frame = parentTextRun.addInlineShape(Integer.MAX_VALUE);
                    object = frame;
                    convertExtent(drawing, frame);
                    applyShapeFrame((GraphicFrame) object, content, session);
                } else {
                    object = parentTextRun.addShape();
                    buildRectangleShape((ShapeElement) object, content, session);
                }
            } else if (content.isBreak()) {
                if (ArchiveCodec.equalsText(content.breakType, "column")) {
                    object = parentTextRun.addColumnBreak(Integer.MAX_VALUE);
                } else if (ArchiveCodec.equalsText(content.breakType, "page")) {
                    object = parentTextRun.addPageBreak(Integer.MAX_VALUE);
                } else {
                    // Break types other than column and page become a single U+2028 line separator
                    // in a text run of their own.
                    object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                    ((TextRunBase) (TextRun) object).appendChar('\u2028');
                }
            } else if (content.isTab()) {
                object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                ((TextRunBase) (TextRun) object).appendChar('\t');
            } else if (content.isNoBreakHyphen()) {
                object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                ((TextRunBase) (TextRun) object).appendChar('\u008a');
            } else if (content.isFieldChar()) {
                // open fields are kept on a stack until their end marker
                if (ArchiveCodec.equalsText(content.fieldCharType, "begin")) {
                    object = parentTextRun.addField();
                    ArchiveCodec.push(session.fieldStack, object, true);
                } else if (ArchiveCodec.equalsText(content.fieldCharType, "separate")) {
                    ((FieldElement) ArchiveCodec.peek(session.fieldStack)).markSeparator();
                } else {
                    // Any field character that is neither begin nor separate is treated as an end
                    // and closes the innermost open field.
                    ArchiveCodec.pop(session.fieldStack, true);
                }
            } else if (content.isFieldInstruction()) {
                // Precondition: a begin marker has already pushed a field. The instruction belongs
                // to the innermost open field.
                FieldElement field = (FieldElement) ArchiveCodec.peek(session.fieldStack);
                // When the field already has a first result paragraph, the instruction is kept as
                // text in it. Only otherwise is it parsed to set the field type.
                ParagraphWriter result = (ParagraphWriter) field.getResultParagraphs().get(0);
                if (result != null) {
                    TextRun textRun = result.addTextRun(Integer.MAX_VALUE);

                    MutableString instruction = content.instruction.toText(false);
                    ((TextRunBase) textRun).appendText(instruction);
                    if (instruction != null) {
                        instruction.release();
                        instruction = null;
                    }
                } else {
                    MutableString instruction = content.instruction.toText(false);
                    int fieldType = ArchiveCodec.indexOf(instruction, "PAGEREF");
                    if (fieldType != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_page_ref);
                        // The offset skips the seven letters of PAGEREF and the one space after
                        // them, so "PAGEREF bm1" yields "bm1". Any switches after the name stay in
                        // the argument.
                        MutableString bookmarkName = ArchiveCodec.substring(instruction, fieldType + 8);
                        field.setFieldArgument(bookmarkName);
                        if (bookmarkName != null) {
                            bookmarkName.release();
                            bookmarkName = null;
                        }
                    } else if (ArchiveCodec.indexOf(instruction, "PAGE") != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_page_number);
                    } else if (ArchiveCodec.indexOf(instruction, "TOC") != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_toc);
                    }
                    if (instruction != null) {
                        instruction.release();
                        instruction = null;
                    }
                }
            } else if (content.isFootnoteReference()) {
                object = parentTextRun.addNoteReference(false);
                Note footnote = parentParagraph.getDocument().parts.footnotes.find(content.noteId);
                convertContent((NoteElement) object, footnote, session);
            } else if (content.isMarker()) {
                object = parentTextRun.addMarker();
            } else if (content.isIgnored()) {

            } else if (content.isEndnoteReference()) {
                object = parentTextRun.addNoteReference(true);
                Note footnote = parentParagraph.getDocument().parts.endnotes.find(content.noteId);
                convertContent((NoteElement) object, footnote, session);
            } else if (content.isUnsupported()) {

            }

            // Field separators, field ends, field instructions, and ignored and unsupported
            // elements leave object null and are skipped here.
            if (object != null) {
                object.setSource(column, content);
            }

            // Only text runs join the run group, including those made for tabs, line breaks and
            // hyphens. Fields, notes, markers, shapes, and column and page breaks never do.
            if (run != null && (object instanceof TextRun)) {
                addToRunGroup(run, object);
            }
        }
    }

    /**
     * Converts a section's block content and then applies its page setup to the resulting writer.
     */
    public static void applyStyleProperties(SectionWriter chartStyle,
                                            SectionSource styleDefinition,
                                            ShapeSelectionState session) {
        // The holder starts with chartStyle, but page setup is applied to whatever it holds after
        // convertBlockContent, which may be a different writer.
        ValueHolder paragraphProps = new ValueHolder(chartStyle);
        convertBlockContent(paragraphProps, styleDefinition, session, false);

        applyParagraphProperties(
                (SectionWriter) paragraphProps.getValue(),
                styleDefinition.getSectionProperties(), session);
    }

    /**
     * Copies section page setup onto chartStyle. Each group is applied only when the source
     * reports it present, so absent settings leave the writer's values as they were. Every holder
     * and string taken here is released, whether or not its group was present.
     */
    public static void applyParagraphProperties(
            SectionWriter chartStyle, SectionPropertiesSource paraStyleDef,
            ShapeSelectionState session) {
        ValueHolder pageW = new ValueHolder();
        ValueHolder pageH = new ValueHolder();
        if (paraStyleDef.writePageSize(pageW, pageH)) {
            // For example, a width of 12240 twips becomes 8.5 inches. Each value goes through a
            // short first, so only values in -32768..32767 convert as written.
            MutableString pageWStr = pageW.getString();
            MutableString pageHStr = pageH.getString();

            // twips to inches
            double w = ((double) (short) pageWStr.toInt()) / 1440.0;
            double h = ((double) (short) pageHStr.toInt()) / 1440.0;

            if (pageWStr != null) {
                pageWStr.release();
                pageWStr = null;
            }

            if (pageHStr != null) {
                pageHStr.release();
                pageHStr = null;
            }

            {
                PageSize mPageSize = chartStyle.getPageSize();
                mPageSize.setWidth(w);
                mPageSize.setHeight(h);
            }
        }

        if (pageW != null) {
            pageW.release();
            pageW = null;
        }

        if (pageH != null) {
            pageH.release();
            pageH = null;
        }

        ValueHolder marginTop = new ValueHolder();
        ValueHolder marginRight = new ValueHolder();
        ValueHolder marginBottom = new ValueHolder();
        ValueHolder marginLeft = new ValueHolder();
        ValueHolder headerMargin = new ValueHolder();
        ValueHolder footerMargin = new ValueHolder();
        ValueHolder gutterMargin = new ValueHolder();

        if (paraStyleDef.writeMargins(marginTop, marginRight, marginBottom,
                marginLeft, headerMargin, footerMargin, gutterMargin)) {
            MutableString headerValue = headerMargin.getString();
            MutableString footerValue = footerMargin.getString();
            MutableString gutterValue = gutterMargin.getString();

            if (!ArchiveCodec.isEmpty(headerValue)) {
                // The short cast binds to the int before the division, so 720 twips gives 0.5
                // inches. The same holds for footer, gutter and spacing.
                chartStyle.setHeaderMargin((short) headerValue.toInt() / 1440.0);
            }

            if (!ArchiveCodec.isEmpty(footerValue)) {
                chartStyle.setFooterMargin((short) footerValue.toInt() / 1440.0);
            }

            if (!ArchiveCodec.isEmpty(gutterValue)) {
                chartStyle.setGutter((short) gutterValue.toInt() / 1440.0);
            }

            if (headerValue != null) {
                headerValue.release();
                headerValue = null;
            }

            if (footerValue != null) {
                footerValue.release();
                footerValue = null;
            }

            if (gutterValue != null) {
                gutterValue.release();
                gutterValue = null;
            }

            MutableString topStr = marginTop.getString();
            MutableString rightStr = marginRight.getString();
            MutableString bottomStr = marginBottom.getString();
            MutableString leftStr = marginLeft.getString();

            // These four sides are parsed whenever writeMargins returns true. Header, footer and
            // gutter above are each skipped when empty. A left margin of 1800 twips is 1.25
            // inches.
            double left = ((double) (short) leftStr.toInt()) / 1440.0;
            double right = ((double) (short) rightStr.toInt()) / 1440.0;
            double top = ((double) (short) topStr.toInt()) / 1440.0;
            double bottom = ((double) (short) bottomStr.toInt()) / 1440.0;

            if (topStr != null) {
                topStr.release();
                topStr = null;
            }

            if (rightStr != null) {
                rightStr.release();
                rightStr = null;
            }

            if (bottomStr != null) {
                bottomStr.release();
                bottomStr = null;
            }

            if (leftStr != null) {
                leftStr.release();
                leftStr = null;
            }

            {
                PageMargins mPageMargins;
                mPageMargins = chartStyle.getPageMargins();
                mPageMargins.setLeft(left);
                mPageMargins.setRight(right);
                mPageMargins.setTop(top);
                mPageMargins.setBottom(bottom);
                chartStyle.updateMargins();
            }
        }

        if (marginTop != null) {
            marginTop.release();
            marginTop = null;
        }

        if (marginRight != null) {
            marginRight.release();
            marginRight = null;
        }

        if (marginBottom != null) {
            marginBottom.release();
            marginBottom = null;
        }

        if (marginLeft != null) {
            marginLeft.release();
            marginLeft = null;
        }

        if (headerMargin != null) {
            headerMargin.release();
            headerMargin = null;
        }

        if (footerMargin != null) {
            footerMargin.release();
            footerMargin = null;
        }

        if (gutterMargin != null) {
            gutterMargin.release();
            gutterMargin = null;
        }

        MutableString pageOrient = paraStyleDef.getOrientation();
        if (!ArchiveCodec.isEmpty(pageOrient)) {
            chartStyle.setOrientation(MathUtil.clampValue(pageOrient.toInt(), 1));
        }

        MutableString headerText = paraStyleDef.getSpacing();
        if (!ArchiveCodec.isEmpty(headerText)) {
            chartStyle.setSpacing((short) headerText.toInt() / 1440.0);
        }

        MutableString footerText = paraStyleDef.getTitlePage();
        if (!ArchiveCodec.isEmpty(footerText)) {
            chartStyle.setTitlePage(AttributeUtil.parseBoolean(footerText));
        }

        MutableString breakType = paraStyleDef.getBorderOffset();
        if (!ArchiveCodec.isEmpty(breakType)) {
            // Any text other than "page" or "text" maps to none.
            PageEnums.BorderOffset x = PageEnums.BorderOffset._dpbot_none;
            if (ArchiveCodec.equalsText(breakType, "page")) {
                x = PageEnums.BorderOffset._dpbot_page;
            } else if (ArchiveCodec.equalsText(breakType, "text")) {
                x = PageEnums.BorderOffset._dpbot_text;
            }
            chartStyle.setBorderOffset(x);
        }

        MutableString mDisplayTypeValue = paraStyleDef.getBorderDisplay();
        if (!ArchiveCodec.isEmpty(mDisplayTypeValue)) {
            // Unknown values fall back to all pages, the same as "allPages".
            PageEnums.BorderDisplay mDisplayLocation = PageEnums.BorderDisplay._dpbdt_AllPages;

            if (ArchiveCodec.equalsText(mDisplayTypeValue, "firstPage")) {
                mDisplayLocation = PageEnums.BorderDisplay._dpbdt_FirstPage;
            } else if (ArchiveCodec.equalsText(mDisplayTypeValue, "notFirstPage")) {
                mDisplayLocation = PageEnums.BorderDisplay._dpbdt_NotFirstPage;
            } else if (ArchiveCodec.equalsText(mDisplayTypeValue, "allPages")) {
                mDisplayLocation = PageEnums.BorderDisplay._dpbdt_AllPages;
            }

            chartStyle.setBorderDisplay(mDisplayLocation);
        }

        ValueHolder borderTop = new ValueHolder();
        ValueHolder borderLeft = new ValueHolder();
        ValueHolder borderBottom = new ValueHolder();
        ValueHolder borderRight = new ValueHolder();

        // Each side is set only when its element is present. A missing side keeps whatever the
        // writer already had.
        if (paraStyleDef.writePageBorders(borderTop, borderLeft, borderBottom, borderRight)) {
            BorderSource topValue = (BorderSource) borderTop.getElement();
            BorderSource leftValue = (BorderSource) borderLeft.getElement();
            BorderSource bottomValue = (BorderSource) borderBottom.getElement();
            BorderSource rightValue = (BorderSource) borderRight.getElement();

            if (topValue != null) {
                Border topBorder = DrawingXmlUtil.borderFor(chartStyle, topValue);
                chartStyle.setTopBorder(topBorder);
                if (topBorder != null) {
                    topBorder.release();
                    topBorder = null;
                }

                if (topValue != null) {
                    topValue.release();
                    topValue = null;
                }
            }

            if (leftValue != null) {
                Border leftBorder = DrawingXmlUtil.borderFor(chartStyle, leftValue);
                chartStyle.setLeftBorder(leftBorder);
                if (leftBorder != null) {
                    leftBorder.release();
                    leftBorder = null;
                }

                if (leftValue != null) {
                    leftValue.release();
                    leftValue = null;
                }
            }

            if (bottomValue != null) {
                Border bottomBorder = DrawingXmlUtil.borderFor(chartStyle, bottomValue);
                chartStyle.setBottomBorder(bottomBorder);
                if (bottomBorder != null) {
                    bottomBorder.release();
                    bottomBorder = null;
                }

                if (bottomValue != null) {
                    bottomValue.release();
                    bottomValue = null;
                }
            }

            if (rightValue != null) {
                Border rightBorder = DrawingXmlUtil.borderFor(chartStyle, rightValue);
                chartStyle.setRightBorder(rightBorder);
                if (rightBorder != null) {
                    rightBorder.release();
                    rightBorder = null;
                }

                if (rightValue != null) {
                    rightValue.release();
                    rightValue = null;
                }
            }
        }

        if (borderTop != null) {
            borderTop.release();
            borderTop = null;
        }

        if (borderLeft != null) {
            borderLeft.release();
            borderLeft = null;
        }

        if (borderBottom != null) {
            borderBottom.release();
            borderBottom = null;
        }

        if (borderRight != null) {
            borderRight.release();
            borderRight = null;
        }

        MutableString formProtect = paraStyleDef.getVerticalAlign();
        if (!ArchiveCodec.isEmpty(formProtect)) {
            chartStyle.setVerticalAlign(toVerticalAlign(formProtect));
        }

        applySectionReferences(chartStyle, paraStyleDef, session);

        {
            chartStyle.setPageStyle(paraStyleDef.pageStyle());
        }

        ValueHolder formatHolder = new ValueHolder();
        ValueHolder chapterStyleHolder = new ValueHolder();
        ValueHolder chapterSeparatorHolder = new ValueHolder();
        ValueHolder startHolder = new ValueHolder();

        if (paraStyleDef.writePageNumType(formatHolder, chapterStyleHolder,
                chapterSeparatorHolder, startHolder)) {
            MutableString formatValue = formatHolder.getString();

            if (formatValue != null) {
                formatValue.release();
                formatValue = null;
            }

            formatValue = chapterStyleHolder.getString();

            if (formatValue != null) {
                formatValue.release();
                formatValue = null;
            }

            formatValue = chapterSeparatorHolder.getString();

            if (formatValue != null) {
                formatValue.release();
                formatValue = null;
            }

            // Only the start value takes effect. Its presence sets the start number and turns on
            // restart. Without it, restart is not touched.
            formatValue = startHolder.getString();

            if (formatValue != null) {
                {
                    chartStyle.setPageNumberStart(formatValue.toInt());

                    chartStyle.setPageNumberRestart(true);
                }

                formatValue.release();

                formatValue = null;
            }

        }

        if (formatHolder != null) {
            formatHolder.release();
            formatHolder = null;
        }

        if (chapterStyleHolder != null) {
            chapterStyleHolder.release();
            chapterStyleHolder = null;
        }

        if (chapterSeparatorHolder != null) {
            chapterSeparatorHolder.release();
            chapterSeparatorHolder = null;
        }

        if (startHolder != null) {
            startHolder.release();
            startHolder = null;
        }

        SectionExtras sectionValue = paraStyleDef.getExtras();
        if (sectionValue != null) {
            {
                chartStyle.setExtras(sectionValue);
            }

        }
    }

    /**
     * Converts a table in this order: properties, then grid column widths, then one output row per
     * source row. The grid is kept only if the written column count matches it.
     */
    public static void convertTable(Schedule row,
                                    Table table,
                                    ShapeSelectionState session) {
        table.prepare();

        TableWriter tableWriter = new TableWriter(row);
        applyTableProperties(table.getProperties(), tableWriter);
        row.setTableProperties(tableWriter);

        if (tableWriter != null) {
            tableWriter.release();
            tableWriter = null;
        }

        TableGrid gridProps = table.grid;
        if (gridProps != null) {
            gridProps.load();

            int layoutCount = gridProps.getColumnCount();
            int i = 0;
            while (i < layoutCount) {
                row.setColumnWidth(i, gridProps.getColumnWidth(i));
                ++i;
            }
        }

        int rowCount = table.getRowCount();
        int i = 0;
        while (i < rowCount) {
            CellLink rowLayout = table.getRow(i);
            TableRow2 rowLayoutWriter = row.addRow(Integer.MAX_VALUE);
            convertTableRow(rowLayoutWriter, rowLayout, session);
            ++i;
        }

        if (gridProps != null) {
            int layoutCount = gridProps.getColumnCount();
            // the grid does not match the written columns, so drop it
            if (row.getColumnCount() != layoutCount) {
                row.resetColumns();
                // The widths are cleared in the source grid as well, so the table's grid is empty
                // for anything that reads it after this conversion.
                gridProps.columnWidths.clear();
                ArchiveCodec.clearList(gridProps.source.items);
            }
        }

        row.setSource(table);
    }

    /**
     * Converts a paragraph container into the cell through the same block conversion used for
     * sections, with the last flag set to true.
     */
    public static void convertParagraph(CellRecord3 cell,
                                        ParagraphContainer para,
                                        ShapeSelectionState session) {
        ValueHolder characterProps = new ValueHolder(cell);
        convertBlockContent(characterProps, para, session, true);

        if (characterProps != null) {
            characterProps.release();
            characterProps = null;
        }
    }

    /**
     * Fills one output cell from its layout in this order: format set, column span, width and
     * vertical merge, and then the cell's paragraphs.
     */
    public static void convertCell(CellRecord3 cellDescriptor,
                                   CellLayout cellLayout,
                                   ByteBuf paragraphFormatAlter,
                                   ShapeSelectionState session) {
        ElementBundle bundle = cellLayout.getBundle();
        cellDescriptor.setFormatSet(bundle);
        if (bundle != null) {
            bundle.release();
            bundle = null;
        }

        CellPropertiesReader props = cellLayout.getPropertiesReader();

        int colSpan = 1;
        XmlElement gridSpanElem;
        if (props.properties != null) {
            gridSpanElem = props.properties.getChild("w:gridSpan", 0);
            if (gridSpanElem != null) {
                // Without a gridSpan element the cell spans one column.
                colSpan = AttributeUtil.getIntAttributeDefault(gridSpanElem, "w:val");
            }
        }

        cellDescriptor.setColumnSpan(colSpan);
        cellDescriptor.setColumnSpan(colSpan);

        boolean baseColumnWidth = false;
        double columnWidthTwips;
        // Width and merge are read only when the table has a grid and the cell has properties.
        // Otherwise the descriptor keeps its defaults.
        if ((cellLayout.row.table.grid != null) && (props.properties != null)) {
            boolean columnWidthInTwips = false;
            columnWidthTwips = 0.0d;
            short widthTwips = 0;

            gridSpanElem = props.properties.getChild("w:tcW", 0);
            if (gridSpanElem != null) {
                ValueHolder widthType = new ValueHolder();
                gridSpanElem.readAttribute("w:type", widthType);

                MutableString widthTypeStr = (MutableString) widthType.getValue();
                if (!ArchiveCodec.isEmpty(widthTypeStr)) {
                    // An auto width sets neither flag and leaves both widths at zero.
                    if (ArchiveCodec.matchesText(widthTypeStr, "auto")) {
                        baseColumnWidth = false;
                        columnWidthInTwips = false;
                    } else {
                        if (ArchiveCodec.matchesText(widthTypeStr, "dxa")) {
                            columnWidthInTwips = true;
                            // dxa widths are twips and are held in a short.
                            widthTwips = (short) AttributeUtil.getIntAttributeDefault(
                                    gridSpanElem, "w:w");
                        } else if (ArchiveCodec.matchesText(widthTypeStr, "pct")) {
                            // fiftieths of a percent to a fraction
                            baseColumnWidth = true;
                            columnWidthInTwips = true;
                            // For example, a w:w of 2500 gives 2500 / 50 / 100 = 0.5, half the
                            // width. baseColumnWidth marks the stored value as a fraction rather
                            // than twips.
                            columnWidthTwips =
                                    ((double) AttributeUtil.getIntAttributeDefault(
                                            gridSpanElem, "w:w")) / 50.0 / 100.0;
                        }
                    }
                }

                if (widthTypeStr != null) {
                    widthTypeStr.release();
                    widthTypeStr = null;
                }

                // State is stored only when a tcW element exists. A tcW with an empty or unknown
                // type stores both flags false and zero widths.
                cellDescriptor.storeState(
                        columnWidthInTwips,
                        baseColumnWidth,
                        widthTwips,
                        columnWidthTwips);
            }

            MutableString restartValue;
            if (props.verticalMerge != null) {
                ValueHolder val = new ValueHolder();
                props.verticalMerge.readAttribute("w:val", val);
                restartValue = (MutableString) val.getValue();

                // Any vMerge value other than "restart" marks the cell as continuing the merge
                // from the row above.
                boolean preserveRowSpan = ArchiveCodec.matchesText(restartValue, "restart");
                if (!preserveRowSpan) {
                    cellDescriptor.setMergeContinued(true);
                }

                if (restartValue != null) {
                    restartValue.release();
                    restartValue = null;
                }

            }

            restartValue = null;
            gridSpanElem = null;
        }

        convertParagraph(cellDescriptor, cellLayout, session);
    }

    /**
     * Converts one row in this order: borders, height, and then each cell in turn.
     */
    public static void convertTableRow(
            TableRow2 table, CellLink row,
            ShapeSelectionState session) {
        row.prepare();

        TableBorders tableBordersState = row.getBorders();

        table.setBorders(tableBordersState);

        if (tableBordersState != null) {
            tableBordersState.release();
            tableBordersState = null;
        }

        boolean lockCellHeight = false;
        double rowHeight;
        boolean hasHeight = false;
        if (row.heightSpec != null) {
            StyleEnums.LineRule heightType = row.heightSpec.getRule();
            // Only exact and at-least rules carry a height, and only exact locks the cell height.
            // Any other rule, or no height element, writes no height with 0.0.
            if (heightType == StyleEnums.LineRule._dlrt_exact ||
                    heightType == StyleEnums.LineRule._dlrt_atleast) {
                lockCellHeight = (heightType == StyleEnums.LineRule._dlrt_exact);
                rowHeight = row.heightSpec.getValue();
                hasHeight = true;
            } else {
                rowHeight = 0.0d;
            }
        } else {
            rowHeight = 0.0d;
        }

        table.setHeight(hasHeight, rowHeight, lockCellHeight);

        int colCount = row.getCellCount();

        // One buffer is shared by every cell of the row.
        ByteBuf paragraphFormatAlter = new ByteBuf(0);

        int i = 0;
        while (i < colCount) {
            CellLayout cell = row.getCell(i);
            CellRecord3 cellDescriptor = table.addCell(Integer.MAX_VALUE);
            convertCell(cellDescriptor, cell, paragraphFormatAlter, session);
            ++i;
        }
    }

    /**
     * Sets a run's text and its character formatting. A style named by the run's properties is
     * attached when the context finds it.
     */
    public static void convertRun(TextRunBase run,
                                  ElementCursor ren,
                                  int ti_index,
                                  ShapeSelectionState session) {
        ConversionContext ctxt = (ConversionContext) run.getContext();

        MutableString bookmarkName = ren.getText();
        TextBuilder text = toTextBuilder(bookmarkName);
        if (bookmarkName != null) {
            bookmarkName.release();
            bookmarkName = null;
        }

        run.setText(text);

        if (text != null) {
            text.release();
            text = null;
        }

        CharacterProps mFontStyle = new CharacterProps();
        readCharacterProps(ren, mFontStyle);

        RunProperties aer = ren.run.getProperties();
        if (aer != null) {
            bookmarkName = aer.getStyleId();
            if (!ArchiveCodec.isEmpty(bookmarkName)) {
                // An unknown style id leaves the formatting as read from the run itself.
                StyleEntry2 entry = findStyle(ctxt, bookmarkName);
                if (entry != null) {
                    ((BinaryExpr) mFontStyle).setRight(entry);
                }
            }

            if (bookmarkName != null) {
                bookmarkName.release();
                bookmarkName = null;
            }

        }

        run.setCharacterProps(mFontStyle);

        if (mFontStyle != null) {
            mFontStyle.release();
            mFontStyle = null;
        }
    }

    /**
     * Reads attribute prefix into mFontStyle from the first of specVal, styleName and
     * attributeDefault that has it, and skips null elements. If none has it, the holder keeps what
     * it held before the call.
     */
    public static void applyFontStyle(String prefix,
                                      ValueHolder mFontStyle,
                                      CharacterProps hx,
                                      XmlElement specVal,
                                      XmlElement styleName,
                                      XmlElement attributeDefault) {
        // the first element that has the attribute wins
        boolean attrSet = false;

        if (specVal != null) {
            attrSet = specVal.readAttribute(prefix, mFontStyle);
        }

        if (!attrSet && (styleName != null)) {
            attrSet = styleName.readAttribute(prefix, mFontStyle);
        }

        if (!attrSet && (attributeDefault != null)) {
            attrSet = attributeDefault.readAttribute(prefix, mFontStyle);
        }

        MutableString attrValue = mFontStyle.getString();
        if (attrValue != null) {
            if (ArchiveCodec.matchesText(attrValue, "b")) {
                boolean isBold = AttributeUtil.parseBoolean(attrValue);
                hx.setBold(isBold);
            } else if (ArchiveCodec.matchesText(attrValue, "i")) {
                boolean isBold = AttributeUtil.parseBoolean(attrValue);
                hx.setItalic(isBold);
            } else if (ArchiveCodec.matchesText(attrValue, "u")) {
                // A value of "none" sets nothing, leaving hx as it was.
                if (!ArchiveCodec.equalsString(attrValue, new MutableString("none"))) {
                    boolean isBold = AttributeUtil.parseBoolean(attrValue);
                    hx.setUnderline(isBold);
                }
            }

            if (attrValue != null) {
                attrValue.release();
                attrValue = null;
            }
        }
    }
}
