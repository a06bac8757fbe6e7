package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.TextBuilder;
import com.valroro.text.BytesValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;

/**
 * Static helpers that move a document between DocumentModel, DocumentEditor and raw bytes, and
 * walk session content to place highlights at text offsets.
 */
public class ShapeConverter extends ShapeHandlerBase {

    // Reads digits with an optional decimal point; a trailing '%' divides the value by 100.
    public static double parseNumericValue(MutableString text, ByteBuf source) {
        // Parsing starts at the buffer's current position, or at 0 when there is no buffer. The
        // buffer is moved to where parsing stopped.
        int position = (source != null ? source.getPosition() : 0);
        double result = 0.0;
        double decimalPart = 0.0;
        boolean decimalSeen = false;
        int length = ArchiveCodec.lengthOf(text);
        // Empty text returns 0.0. A leading sign or any other non-digit stops at once with 0.0.
        while (position < length) {
            int symbol = ArchiveCodec.charAt(text, position);
            if (Character.isDigit((char) symbol)) {
                int digit = symbol - 48;
                if (!decimalSeen) {
                    result = (result * 10.0) + (double)digit;
                } else {
                    // Each fraction digit is scaled by the current place value, which then shrinks
                    // tenfold. For example, "1.25" gives 1 + 0.2 + 0.05 = 1.25.
                    result += decimalPart * (double)digit;
                    decimalPart /= 10.0;
                }
            } else if (symbol == '.') {
                decimalSeen = true;
                decimalPart = 0.1;
            } else {
                // A '%' is consumed and scales the value. For example, "50%" gives 0.5 and leaves
                // the position after the '%'.
                if (symbol == '%') {
                    result /= 100.0;
                    position += 1;
                }
                break;
            }
            position += 1;
        }
        if (source != null && source != null) {
            source.setPosition(position);
        }
        return result;
    }

    // Walks the content, recording highlight start and end offsets along the way.
    public static int advanceElements(DocumentModel session, ParagraphContainer container, int offset) {
        styles sourceStyles = session.getModel();
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            NodeAdapter child = container.childAt(index);
            if (child instanceof Paragraph) {
                Paragraph paragraphNode = (Paragraph)child;
                NumberingDoc props = paragraphNode.getProperties();
                // A numbered paragraph is not walked here, so its bookmarks are not recorded and
                // the offset is not taken from its cursor.
                if (!props.isNumbered()) {
                    TextRange range = sourceStyles.getCursorFor(child);
                    offset = advanceParagraph(session, (Paragraph)child, range.getStart());
                }
                // Unless the paragraph's settings are flagged, one extra position is counted after
                // it. This applies whether or not the paragraph was walked above.
                if (!props.getSettings().isFlagged()) {
                    offset++;
                }
            } else if (child instanceof Table) {
                TextRange range = sourceStyles.getCursorFor(child);
                offset = advanceTable(session, (Table)child, range.getStart());
            } else if (child instanceof SectionContainerNode) {
                offset = advanceElements(session, ((SectionContainerNode)child).childContainer, offset);
            } else if (child instanceof ValueNode) {
                ValueNode markerNode = (ValueNode)child;
                // A marker opens a zero-length highlight at the current offset. A later
                // PlainIndexNode with the same key moves its end forward.
                Highlight highlightItem = new Highlight();
                highlightItem.setName(markerNode.getKey());
                highlightItem.setValue(markerNode.getValue());
                highlightItem.setStart(offset);
                highlightItem.setEnd(offset);
                sourceStyles.addHighlight(highlightItem);
                // Released right after being handed to the model; this method does not touch the
                // object again.
                if (highlightItem != null) {
                    highlightItem.release();
                }
            } else if (child instanceof PlainIndexNode) {
                PlainIndexNode closeNode = (PlainIndexNode)child;
                // An end marker with no matching open highlight is ignored.
                Highlight highlight = sourceStyles.findHighlight(closeNode.getKey());
                if (highlight != null) {
                    highlight.setEnd(offset);
                }
            }
        }
        return offset;
    }

    /**
     * Walks the paragraph's children, adding each child's length after it is handled. A bookmark
     * therefore records the offset before that node's own length. For example, at offset 10, a
     * 5-long run followed by a bookmark start places the bookmark at 15.
     */
    public static int advanceParagraph(DocumentModel session, Paragraph paragraph, int offset) {
        styles sourceStyles = session.getModel();
        int childCount = paragraph.getChildCount();
        for (int index = 0; index < childCount; index++) {
            ContentNode child = paragraph.getChild(index);
            if (child instanceof BookmarkStartCopy) {
                BookmarkStartCopy startNode = (BookmarkStartCopy)child;
                Highlight highlightItem = new Highlight();
                highlightItem.setName(startNode.getName());
                highlightItem.setValue(startNode.getValue());
                highlightItem.setStart(offset);
                highlightItem.setEnd(offset);
                sourceStyles.addHighlight(highlightItem);
                if (highlightItem != null) {
                    highlightItem.release();
                }
            } else if (child instanceof BookmarkEndCopy) {
                BookmarkEndCopy closeNode = (BookmarkEndCopy)child;
                // Open highlights are named from getName, but the end is looked up by getId. An
                // end whose id matches no open highlight is ignored.
                Highlight highlight = sourceStyles.findHighlight(closeNode.getId());
                if (highlight != null) {
                    highlight.setEnd(offset);
                }
            }
            offset += child.getLength();
        }
        return offset;
    }

    /**
     * Cells are walked in row order with one running offset. Each row adds one more position after
     * all its cells. For example, two rows of empty cells starting at 0 return 2.
     */
    public static int advanceTable(DocumentModel session, Table table, int offset) {
        int rowCount = table.getRowCount();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            CellLink rows = table.cellLinkAt(rowIndex);
            int cellCount = rows.getCount();
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                ParagraphContainer cell = rows.contentAt(cellIndex);
                offset = advanceElements(session, cell, offset);
            }
            offset++;
        }
        return offset;
    }

    /**
     * Maps an underline kind to an integer code. Any kind not listed returns 0.
     */
    public static int underlineStyleCode(ParagraphStyles.UnderlineKind style) {
        int underlineCode = 0;
        switch (style) {
            case _dus_single:
                underlineCode = 1;
                break;
            case _dus_words:
                underlineCode = 17;
                break;
            case _dus_double:
                underlineCode = 12;
                break;
            case _dus_dotted:
                underlineCode = 10;
                break;
            case _dus_thick:
                underlineCode = 13;
                break;
            case _dus_dashed:
                underlineCode = 2;
                break;
            case _dus_dot_dash:
                underlineCode = 8;
                break;
            case _dus_dot_dot_dash:
                underlineCode = 9;
                break;
            case _dus_wave:
                underlineCode = 14;
                break;
            case _dus_dashdotheavy:
                underlineCode = 11;
                break;
            case _dus_dashedheavy:
                underlineCode = 5;
                break;
            case _dus_dashdotdotheavy:
                underlineCode = 4;
                break;
            case _dus_dottedheavy:
                underlineCode = 3;
                break;
            case _dus_wavyheavy:
                underlineCode = 16;
                break;
            case _dus_dashlong:
                underlineCode = 6;
                break;
            case _dus_wavydouble:
                underlineCode = 15;
                break;
            case _dus_dashlongheavy:
                underlineCode = 7;
                break;
            default:
                break;
        }
        return underlineCode;
    }

    /**
     * Returns null when no content can be produced. Any exception is swallowed, and whatever
     * result was set before it is returned.
     */
    public static BytesValue exportBytes(DocumentModel session, CellValue value, ExportOptions options) {
        BytesValue result = null;
        try {
            session.setUpdating(true);
            // Content is built lazily from the session the first time it is needed.
            if (((ContentHolder) session.contentHolder).content == null) {
                ((ContentHolder) session.contentHolder).content = load(session);
            }
            if (((ContentHolder) session.contentHolder).content != null) {
                // When the content keeps a source document, the bytes come from loadPicture
                // instead of the content's own serialisation.
                if (((ContentHolder) session.contentHolder).content.sourceDocument != null) {
                    result = ShapeConverter.loadPicture(session, value, options);
                } else {
                    result = ((ContentHolder) session.contentHolder).content.toBytes();
                }
                // The modified flag is cleared only when bytes were produced and the options are
                // absent or enabled. A null result leaves it as it was.
                if (result != null && (options == null || options.enabled)) {
                    session.setModified(false);
                }
            } else {
                result = null;
            }
            session.setUpdating(false);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Caches the resolved style on the entry, so the lookup runs only while linkedStyle is null
     * and styleName is not empty. Later calls return the cached value, even if it is null.
     */
    public static MutableString resolveTarget(NumberedParagraph entry, ShapeSelectionState state) {
        if (entry.linkedStyle == null && !ArchiveCodec.isEmptyString(entry.styleName)) {
            entry.linkedStyle = ((DocumentEditor) state.owner).basedOn.getStyle(entry.styleName);
            // When both the linked and the next style are present they are joined with '#'. For
            // example, "Heading" and "Body" become "Heading#Body". Otherwise, a non-null result is
            // frozen as it is.
            if (!ArchiveCodec.isEmptyString(entry.linkedStyle) && !ArchiveCodec.isEmptyString(entry.nextStyle)) {
                TextBuilder builder = new TextBuilder();
                builder.appendText(entry.linkedStyle);
                builder.appendChar('#');
                builder.appendText(entry.nextStyle);
                entry.linkedStyle = builder.toText(true);
                if (builder != null) {
                    builder.release();
                }
            } else if (entry.linkedStyle != null) {
                entry.linkedStyle.freeze();
            }
        }
        return entry.linkedStyle;
    }

    /**
     * Returns a new string on every call. Any format not listed, including null, falls back to
     * "bullet".
     */
    public static MutableString numberFormatName(ParagraphStyles.NumberFormat2 format) {
        return (format == ParagraphStyles.NumberFormat2._dlt_aiueo) ? new MutableString("aiueo")
            : (format == ParagraphStyles.NumberFormat2._dlt_aiueoFullWidth) ? new MutableString("aiueoFullWidth")
                : format == ParagraphStyles.NumberFormat2._dlt_arabicAbjad ? new MutableString("arabicAbjad")
                    : format == ParagraphStyles.NumberFormat2._dlt_arabicAlpha ? new MutableString("arabicAlpha")
                        : format == ParagraphStyles.NumberFormat2._dlt_bahtText ? new MutableString("bahtText")
                            : format == ParagraphStyles.NumberFormat2._dlt_bullet ? new MutableString("bullet")
                                : format == ParagraphStyles.NumberFormat2._dlt_cardinalText ? new MutableString("cardinalText")
                                    : format == ParagraphStyles.NumberFormat2._dlt_chicago ? new MutableString("chicago")
                                        : format == ParagraphStyles.NumberFormat2._dlt_chineseCounting ? new MutableString("chineseCounting")
                                            : format == ParagraphStyles.NumberFormat2._dlt_chineseCountingThousand ? new MutableString("chineseCountingThousand")
                                                : format == ParagraphStyles.NumberFormat2._dlt_chineseLegalSimplified ? new MutableString("chineseLegalSimplified")
                                                    : format == ParagraphStyles.NumberFormat2._dlt_chosung ? new MutableString("chosung")
                                                        : format == ParagraphStyles.NumberFormat2._dlt_custom ? new MutableString("custom")
                                                            : format == ParagraphStyles.NumberFormat2._dlt_decimal ? new MutableString("decimal")
                                                                : format == ParagraphStyles.NumberFormat2._dlt_decimalEnclosedCircle ? new MutableString("decimalEnclosedCircle")
                                                                    : format == ParagraphStyles.NumberFormat2._dlt_decimalEnclosedCircleChinese ? new MutableString("decimalEnclosedCircleChinese")
                                                                        : format == ParagraphStyles.NumberFormat2._dlt_decimalEnclosedFullstop ? new MutableString("decimalEnclosedFullstop")
                                                                            : format == ParagraphStyles.NumberFormat2._dlt_decimalEnclosedParen ? new MutableString("decimalEnclosedParen")
                                                                                : format == ParagraphStyles.NumberFormat2._dlt_decimalFullWidth ? new MutableString("decimalFullWidth")
                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_decimalFullWidth2 ? new MutableString("decimalFullWidth2")
                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_decimalHalfWidth ? new MutableString("decimalHalfWidth")
                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_decimalZero ? new MutableString("decimalZero")
                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_dollarText ? new MutableString("dollarText")
                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_ganada ? new MutableString("ganada")
                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_hebrew1 ? new MutableString("hebrew1")
                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_hebrew2 ? new MutableString("hebrew2")
                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_hex ? new MutableString("hex")
                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_hindiConsonants ? new MutableString("hindiConsonants")
                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_hindiCounting ? new MutableString("hindiCounting")
                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_hindiNumbers ? new MutableString("hindiNumbers")
                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_hindiVowels ? new MutableString("hindiVowels")
                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_ideographDigital ? new MutableString("ideographDigital")
                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_ideographEnclosedCircle ? new MutableString("ideographEnclosedCircle")
                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_ideographLegalTraditional ? new MutableString("ideographLegalTraditional")
                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_ideographTraditional ? new MutableString("ideographTraditional")
                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_ideographZodiac ? new MutableString("ideographZodiac")
                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_ideographZodiacTraditional ? new MutableString("ideographZodiacTraditional")
                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_iroha ? new MutableString("iroha")
                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_irohaFullWidth ? new MutableString("irohaFullWidth")
                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_japaneseCounting ? new MutableString("japaneseCounting")
                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_japaneseDigitalTenThousand ? new MutableString("japaneseDigitalTenThousand")
                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_japaneseLegal ? new MutableString("japaneseLegal")
                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_koreanCounting ? new MutableString("koreanCounting")
                                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_koreanDigital ? new MutableString("koreanDigital")
                                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_koreanDigital2 ? new MutableString("koreanDigital2")
                                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_koreanLegal ? new MutableString("koreanLegal")
                                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_lowerLetter ? new MutableString("lowerLetter")
                                                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_lowerRoman ? new MutableString("lowerRoman")
                                                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_none ? new MutableString("none")
                                                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_numberInDash ? new MutableString("numberInDash")
                                                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_ordinal ? new MutableString("ordinal")
                                                                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_ordinalText ? new MutableString("ordinalText")
                                                                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_russianLower ? new MutableString("russianLower")
                                                                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_russianUpper ? new MutableString("russianUpper")
                                                                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_taiwaneseCounting ? new MutableString("taiwaneseCounting")
                                                                                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_taiwaneseCountingThousand ? new MutableString("taiwaneseCountingThousand")
                                                                                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_taiwaneseDigital ? new MutableString("taiwaneseDigital")
                                                                                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_thaiCounting ? new MutableString("thaiCounting")
                                                                                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_thaiLetters ? new MutableString("thaiLetters")
                                                                                                                                                                                                                                                    : format == ParagraphStyles.NumberFormat2._dlt_thaiNumbers ? new MutableString("thaiNumbers")
                                                                                                                                                                                                                                                        : format == ParagraphStyles.NumberFormat2._dlt_upperLetter ? new MutableString("upperLetter")
                                                                                                                                                                                                                                                            : format == ParagraphStyles.NumberFormat2._dlt_upperRoman ? new MutableString("upperRoman")
                                                                                                                                                                                                                                                                : format == ParagraphStyles.NumberFormat2._dlt_vietnameseCounting ? new MutableString("vietnameseCounting") : new MutableString("bullet");
    }

    /**
     * Any alignment not listed, including null, falls back to "left". A new string is returned
     * each call.
     */
    public static MutableString alignmentName(ParagraphStyles.Alignment alignment) {
        return (alignment == ParagraphStyles.Alignment._na_left) ? new MutableString("left")
            : (alignment == ParagraphStyles.Alignment._na_right) ? new MutableString("right")
                : alignment == ParagraphStyles.Alignment._na_both ? new MutableString("both")
                    : alignment == ParagraphStyles.Alignment._na_center ? new MutableString("center")
                        : alignment == ParagraphStyles.Alignment._na_distribute ? new MutableString("distribute")
                            : alignment == ParagraphStyles.Alignment._na_end ? new MutableString("end")
                                : alignment == ParagraphStyles.Alignment._na_highKashida ? new MutableString("highKashida")
                                    : alignment == ParagraphStyles.Alignment._na_lowKashida ? new MutableString("lowKashida")
                                        : alignment == ParagraphStyles.Alignment._na_mediumKashida ? new MutableString("mediumKashida")
                                            : alignment == ParagraphStyles.Alignment._na_numTab ? new MutableString("numTab")
                                                : alignment == ParagraphStyles.Alignment._na_start ? new MutableString("start")
                                                    : alignment == ParagraphStyles.Alignment._na_thaiDistribute ? new MutableString("thaiDistribute") : new MutableString("left");
    }

    /**
     * Uses "w" as the namespace prefix.
     */
    public static DocumentEditor load(DocumentEditor2 editor) {
        return load(editor, new MutableString("w"));
    }

    public static DocumentEditor load(DocumentEditor2 editor, MutableString namespacePrefix) {
        DocumentEditor output = new DocumentEditor();
        // setUpdating returns the previous state, which is put back at the end. This way nested
        // calls do not turn updating off for an outer caller.
        boolean restoreUpdating = editor.setUpdating(true);
        DrawingXmlUtil.fillDocument(output, false, namespacePrefix);
        DocumentWriter context = new DocumentWriter(output);
        boolean writeSucceeded = editor.writers.writeTo(context);
        // When the editor's writers report failure, the partly filled output is released and null
        // is returned.
        if (!writeSucceeded && output != null) {
            output.release();
            output = null;
        }
        if (context != null) {
            context.release();
        }
        editor.setUpdating(restoreUpdating);
        return output;
    }

    /**
     * A blob of zero length returns null without reading. Any exception during parsing also yields
     * null.
     */
    public static DocumentModel parseBytes(BytesValue blob, CellValue context, ExportOptions options) {
        DocumentModel result = null;
        try {
            int blobLength = ArchiveCodec.byteStringLength(blob);
            if (blobLength > 0) {
                byte[] sourceBytes = (byte[])blob.getData();
                // The reader is bounded by the length from byteStringLength, not by the array
                // size.
                ByteArrayReader reader = new ByteArrayReader(sourceBytes, blobLength);
                result = ShapeConverter.parseSource(reader, context, options);
                if (reader != null) {
                    reader.release();
                }
            } else {
                result = null;
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * OLE compound files go through readTextRun; everything else is read as a package. Exceptions
     * are swallowed and give null.
     */
    public static DocumentModel parseSource(RecordReader reader, CellValue context, ExportOptions options) {
        DocumentModel result = null;
        try {
            if (AttributeUtil.isOleCompoundFile(reader, context)) {
                result = ShapeConverter.readTextRun(reader, context, options);
            } else {
                result = ShapeConverter.readPackage(reader, context, options);
            }
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * The session stores a copy of input as its content, not input itself. Properties are applied
     * before the sections refresh and the body and comments are imported, all inside one updating
     * block.
     */
    public static DocumentModel fromModel(DocumentEditor input) {
        DocumentModel session = new DocumentModel();
        session.setUpdating(true);
        session.setProfile(input.getProfile());
        session.cellVisitor = new CellFormatVisitor();
        ((ContentHolder) session.contentHolder).content = ((input == null) ? null : ((DocumentEditor)input.copy()));
        ShapeSelectionState selectionState = new ShapeSelectionState(input, session);
        ShapeConverter.applyAllProperties(session, input, selectionState);
        // Paragraph properties from the body part go to the first section page. There must be at
        // least one section at this point.
        ShapeConverter.applyParagraphProperties((SectionPage)session.sections.childAt(0), input.bodyPart, selectionState);
        if (selectionState != null) {
            // The selection state is only needed for applying properties, so it is released before
            // the body import.
            selectionState.release();
        }
        session.sections.refresh();
        ShapeConverter.importBody(session, input);
        ShapeConverter.importComments(session, input);
        // Pending updates are flushed before updating is switched off.
        session.flushUpdates();
        session.setUpdating(false);
        return session;
    }

    /**
     * Builds a session with empty content made from the session itself. The layout is applied only
     * when one is given.
     */
    public static DocumentModel fromStream(DoubleBoundsAtom layout) {
        DocumentModel session = new DocumentModel();
        session.setUpdating(true);
        session.cellVisitor = new CellFormatVisitor();
        if (layout != null) {
            session.setLayout(layout);
        }
        ((ContentHolder) session.contentHolder).content = load(session);
        // List defaults are applied after the content exists.
        ListNumbering.applyDefaults(session);
        session.setUpdating(false);
        return session;
    }
}
