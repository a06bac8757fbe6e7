package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.datetime.CellValue;
import com.valroro.datetime.RecordReader;
import com.valroro.text.BytesValue;
import com.valroro.text.ByteBuf;
import com.valroro.text.MutableString;
import com.valroro.datetime.Element;
import com.valroro.datetime.PathPattern;
import com.valroro.datetime.XmlDeclaration;
import com.valroro.text.BaseValue;
import com.valroro.text.ArrayValue;
import com.valroro.text.MutableDouble;
import com.valroro.text.NodeList;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.EntryIndex;
import com.valroro.datetime.SheetObject;
import com.valroro.datetime.ZipArchives;
import com.valroro.datetime.ZipEntry2;
import com.valroro.o2.formula.ChartStockSeries.WrapTextSetter;
import com.valroro.o2.formula.DrawingTypes.TextWrapSide;
import com.valroro.o2.formula.ShapeTypes.ConnectorType;
import com.valroro.o2.formula.ShapeTypes.FillKind;
import com.valroro.o2.formula.ShapeTypes.GradientPosition;
import com.valroro.o2.formula.ShapeTypes.GradientType;
import com.valroro.o2.formula.ShapeTypes.WrapHolder;
import com.valroro.o2.formula.ShapeTypes.WrapType;
import com.valroro.datetime.AngleUtils;
import com.valroro.text.BoolHolder;
import com.valroro.datetime.TextValue;
import com.valroro.o2.formula.AnimationTypes.ValueListener;
import com.valroro.o2.formula.TablePosition.HorzAlign;
import com.valroro.o2.formula.TablePosition.HorzRelative;
import com.valroro.o2.formula.TablePosition.VertAlign;
import com.valroro.o2.formula.TablePosition.VertRelative;
import com.valroro.text.ShortHolder;
import com.valroro.o2.formula.xml.ShapeStyles;
import com.valroro.text.Range;
import com.valroro.o2.formula.ValueHolder;
import com.valroro.o2.formula.ItemList;
import com.valroro.text.MathUtil;
import com.valroro.o2.formula.EngineTypes.ConnectorSink;
import com.valroro.o2.formula.EngineTypes.FormatMode;
import com.valroro.o2.formula.EngineTypes.GradientOrigin;
import com.valroro.o2.formula.EngineTypes.GradientShape;
import com.valroro.o2.formula.EngineTypes.PathPointType;
import com.valroro.datetime.Constants.LineStyle;
import com.valroro.o2.formula.DrawingTypes.StrokeStyle;
import com.valroro.datetime.CompoundDocumentCodec;
import com.valroro.datetime.SurfaceCache;
import com.valroro.o2.formula.TextEnums.Alignment;
import com.valroro.o2.formula.AnimationTypes.NumberFormat2;
import com.valroro.o2.formula.TextEnums.ParagraphAlignmentType;
import com.valroro.datetime.Constants.PatternType;
import com.valroro.o2.formula.AnimationTypes.StyleType;
import com.valroro.o2.formula.AnimationTypes.UnderlineKind;
import com.valroro.o2.formula.AnimationTypes.ValueKind;

/**
 * Static helpers that move a document between DocumentEditor2, DocumentEditor and raw bytes, and
 * walk session content to place highlights at text offsets.
 */
public class ShapeConverter extends ShapeBuilder {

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
    public static int advanceElements(DocumentEditor2 session, ParagraphContainer container, int offset) {
        DocumentEditor3 sourceStyles = session.getModel();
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
                    offset = advanceParagraph(session, (Paragraph)child, range.getStart().getPosition());
                }
                // Unless the paragraph's mark is hidden (w:vanish in its pPr/rPr), one extra
                // position is counted after it. This applies whether or not the paragraph was
                // walked above.
                if (!props.getHidden(null)) {
                    offset++;
                }
            } else if (child instanceof Table) {
                TextRange range = sourceStyles.getCursorFor(child);
                offset = advanceTable(session, (Table)child, range.getStart().getPosition());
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
                Highlight highlight = sourceStyles.findHighlight(closeNode.getIndex());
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
    public static int advanceParagraph(DocumentEditor2 session, Paragraph paragraph, int offset) {
        DocumentEditor3 sourceStyles = session.getModel();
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
    public static int advanceTable(DocumentEditor2 session, Table table, int offset) {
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
    public static int underlineStyleCode(AnimationTypes.UnderlineKind style) {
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
    public static BytesValue exportBytes(DocumentEditor2 session, CellValue value, ExportOptions options) {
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
            entry.linkedStyle = ((DocumentEditor) state.target).cursor.getTarget(entry.styleName);
            // When both the linked and the next style are present they are joined with '#'. For
            // example, "Heading" and "Body" become "Heading#Body". Otherwise, a non-null result is
            // frozen as it is.
            if (!ArchiveCodec.isEmptyString(entry.linkedStyle) && !ArchiveCodec.isEmptyString(entry.nextStyle)) {
                com.valroro.datetime.TextBuilder builder = new com.valroro.datetime.TextBuilder();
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
    public static MutableString numberFormatName(AnimationTypes.NumberFormat2 format) {
        return (format == AnimationTypes.NumberFormat2._dlt_aiueo) ? new MutableString("aiueo")
            : (format == AnimationTypes.NumberFormat2._dlt_aiueoFullWidth) ? new MutableString("aiueoFullWidth")
                : format == AnimationTypes.NumberFormat2._dlt_arabicAbjad ? new MutableString("arabicAbjad")
                    : format == AnimationTypes.NumberFormat2._dlt_arabicAlpha ? new MutableString("arabicAlpha")
                        : format == AnimationTypes.NumberFormat2._dlt_bahtText ? new MutableString("bahtText")
                            : format == AnimationTypes.NumberFormat2._dlt_bullet ? new MutableString("bullet")
                                : format == AnimationTypes.NumberFormat2._dlt_cardinalText ? new MutableString("cardinalText")
                                    : format == AnimationTypes.NumberFormat2._dlt_chicago ? new MutableString("chicago")
                                        : format == AnimationTypes.NumberFormat2._dlt_chineseCounting ? new MutableString("chineseCounting")
                                            : format == AnimationTypes.NumberFormat2._dlt_chineseCountingThousand ? new MutableString("chineseCountingThousand")
                                                : format == AnimationTypes.NumberFormat2._dlt_chineseLegalSimplified ? new MutableString("chineseLegalSimplified")
                                                    : format == AnimationTypes.NumberFormat2._dlt_chosung ? new MutableString("chosung")
                                                        : format == AnimationTypes.NumberFormat2._dlt_custom ? new MutableString("custom")
                                                            : format == AnimationTypes.NumberFormat2._dlt_decimal ? new MutableString("decimal")
                                                                : format == AnimationTypes.NumberFormat2._dlt_decimalEnclosedCircle ? new MutableString("decimalEnclosedCircle")
                                                                    : format == AnimationTypes.NumberFormat2._dlt_decimalEnclosedCircleChinese ? new MutableString("decimalEnclosedCircleChinese")
                                                                        : format == AnimationTypes.NumberFormat2._dlt_decimalEnclosedFullstop ? new MutableString("decimalEnclosedFullstop")
                                                                            : format == AnimationTypes.NumberFormat2._dlt_decimalEnclosedParen ? new MutableString("decimalEnclosedParen")
                                                                                : format == AnimationTypes.NumberFormat2._dlt_decimalFullWidth ? new MutableString("decimalFullWidth")
                                                                                    : format == AnimationTypes.NumberFormat2._dlt_decimalFullWidth2 ? new MutableString("decimalFullWidth2")
                                                                                        : format == AnimationTypes.NumberFormat2._dlt_decimalHalfWidth ? new MutableString("decimalHalfWidth")
                                                                                            : format == AnimationTypes.NumberFormat2._dlt_decimalZero ? new MutableString("decimalZero")
                                                                                                : format == AnimationTypes.NumberFormat2._dlt_dollarText ? new MutableString("dollarText")
                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_ganada ? new MutableString("ganada")
                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_hebrew1 ? new MutableString("hebrew1")
                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_hebrew2 ? new MutableString("hebrew2")
                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_hex ? new MutableString("hex")
                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_hindiConsonants ? new MutableString("hindiConsonants")
                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_hindiCounting ? new MutableString("hindiCounting")
                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_hindiNumbers ? new MutableString("hindiNumbers")
                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_hindiVowels ? new MutableString("hindiVowels")
                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_ideographDigital ? new MutableString("ideographDigital")
                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_ideographEnclosedCircle ? new MutableString("ideographEnclosedCircle")
                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_ideographLegalTraditional ? new MutableString("ideographLegalTraditional")
                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_ideographTraditional ? new MutableString("ideographTraditional")
                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_ideographZodiac ? new MutableString("ideographZodiac")
                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_ideographZodiacTraditional ? new MutableString("ideographZodiacTraditional")
                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_iroha ? new MutableString("iroha")
                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_irohaFullWidth ? new MutableString("irohaFullWidth")
                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_japaneseCounting ? new MutableString("japaneseCounting")
                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_japaneseDigitalTenThousand ? new MutableString("japaneseDigitalTenThousand")
                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_japaneseLegal ? new MutableString("japaneseLegal")
                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_koreanCounting ? new MutableString("koreanCounting")
                                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_koreanDigital ? new MutableString("koreanDigital")
                                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_koreanDigital2 ? new MutableString("koreanDigital2")
                                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_koreanLegal ? new MutableString("koreanLegal")
                                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_lowerLetter ? new MutableString("lowerLetter")
                                                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_lowerRoman ? new MutableString("lowerRoman")
                                                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_none ? new MutableString("none")
                                                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_numberInDash ? new MutableString("numberInDash")
                                                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_ordinal ? new MutableString("ordinal")
                                                                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_ordinalText ? new MutableString("ordinalText")
                                                                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_russianLower ? new MutableString("russianLower")
                                                                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_russianUpper ? new MutableString("russianUpper")
                                                                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_taiwaneseCounting ? new MutableString("taiwaneseCounting")
                                                                                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_taiwaneseCountingThousand ? new MutableString("taiwaneseCountingThousand")
                                                                                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_taiwaneseDigital ? new MutableString("taiwaneseDigital")
                                                                                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_thaiCounting ? new MutableString("thaiCounting")
                                                                                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_thaiLetters ? new MutableString("thaiLetters")
                                                                                                                                                                                                                                                    : format == AnimationTypes.NumberFormat2._dlt_thaiNumbers ? new MutableString("thaiNumbers")
                                                                                                                                                                                                                                                        : format == AnimationTypes.NumberFormat2._dlt_upperLetter ? new MutableString("upperLetter")
                                                                                                                                                                                                                                                            : format == AnimationTypes.NumberFormat2._dlt_upperRoman ? new MutableString("upperRoman")
                                                                                                                                                                                                                                                                : format == AnimationTypes.NumberFormat2._dlt_vietnameseCounting ? new MutableString("vietnameseCounting") : new MutableString("bullet");
    }

    /**
     * Any alignment not listed, including null, falls back to "left". A new string is returned
     * each call.
     */
    public static MutableString alignmentName(AnimationTypes.Alignment alignment) {
        return (alignment == AnimationTypes.Alignment._na_left) ? new MutableString("left")
            : (alignment == AnimationTypes.Alignment._na_right) ? new MutableString("right")
                : alignment == AnimationTypes.Alignment._na_both ? new MutableString("both")
                    : alignment == AnimationTypes.Alignment._na_center ? new MutableString("center")
                        : alignment == AnimationTypes.Alignment._na_distribute ? new MutableString("distribute")
                            : alignment == AnimationTypes.Alignment._na_end ? new MutableString("end")
                                : alignment == AnimationTypes.Alignment._na_highKashida ? new MutableString("highKashida")
                                    : alignment == AnimationTypes.Alignment._na_lowKashida ? new MutableString("lowKashida")
                                        : alignment == AnimationTypes.Alignment._na_mediumKashida ? new MutableString("mediumKashida")
                                            : alignment == AnimationTypes.Alignment._na_numTab ? new MutableString("numTab")
                                                : alignment == AnimationTypes.Alignment._na_start ? new MutableString("start")
                                                    : alignment == AnimationTypes.Alignment._na_thaiDistribute ? new MutableString("thaiDistribute") : new MutableString("left");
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
        DrawingXmlUtil.initDocument(output, false, namespacePrefix);
        DocumentWriter context = new DocumentWriter(output);
        // The writer is handed every node of the editor's tree; the walk reports no failure.
        editor.editor.traverse(0, 0, 1, context);
        boolean writeSucceeded = true;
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
    public static DocumentEditor2 parseBytes(BytesValue blob, CellValue context, ExportOptions options) {
        DocumentEditor2 result = null;
        try {
            int blobLength = ArchiveCodec.byteStringLength(blob);
            if (blobLength > 0) {
                byte[] sourceBytes = blob.getData();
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
    public static DocumentEditor2 parseSource(RecordReader reader, CellValue context, ExportOptions options) {
        DocumentEditor2 result = null;
        try {
            if (AttributeUtil.isOleCompoundFile(reader, context)) {
                result = ShapeConverter.readTextRun(reader, context, options);
            } else {
                result = ShapeConverter.loadFromSource(reader, context, options);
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
    public static DocumentEditor2 fromModel(DocumentEditor input) {
        DocumentEditor2 session = new DocumentEditor2();
        session.setUpdating(true);
        session.setAppVersion(input.getAppVersion());
        session.cellVisitor = new CellFormatVisitor();
        ((ContentHolder) session.contentHolder).content = ((input == null) ? null : ((DocumentEditor)input.copy()));
        ShapeSelectionState selectionState = new ShapeSelectionState(input, session);
        ShapeConverter.applyAllProperties(session, input, selectionState);
        // The body part's content goes into the first section page (each section break starts the
        // next one) and its own section properties to the last. There must be at least one
        // section at this point.
        ShapeConverter.applyStyleProperties((SectionPage)session.editor.childAt(0), input.bodyPart, selectionState);
        if (selectionState != null) {
            // The selection state is only needed for applying properties, so it is released before
            // the body import.
            selectionState.release();
        }
        session.editor.refresh();
        ShapeConverter.importBody(session, input);
        ShapeConverter.importComments(session, input);
        // Pending updates are flushed before updating is switched off.
        session.flushUpdates();
        session.setUpdating(false);
        // From here on the edits reach the saved copy.
        new ContentMirror(session).attachTo();
        return session;
    }

    /**
     * Builds a session with empty content made from the session itself. The layout is applied only
     * when one is given.
     */
    public static DocumentEditor2 createNew(DoubleBoundsAtom layout) {
        DocumentEditor2 session = new DocumentEditor2();
        session.setUpdating(true);
        session.cellVisitor = new CellFormatVisitor();
        if (layout != null) {
            session.setLayout(layout);
        }
        ((ContentHolder) session.contentHolder).content = load(session);
        // List defaults are applied after the content exists.
        ListNumbering.applyDefaults(session);
        session.setUpdating(false);
        new ContentMirror(session).attachTo();
        return session;
    }

/**
 * Static helpers that turn drawing markup into shapes, look up styles and parse path data.
 */


    // ==================== Utility - number format mapping ====================
    public static AnimationTypes.NumberFormat2 parseNumberFormat(MutableString s) {
        // Every branch overwrites this value, and anything left undefined falls back to decimal
        // below, so _dlt_undefined is never returned.
        AnimationTypes.NumberFormat2 oxmlFmt = AnimationTypes.NumberFormat2._dlt_undefined;

        if      (ArchiveCodec.equalsText(s, "aiueo"))                       oxmlFmt = AnimationTypes.NumberFormat2._dlt_aiueo;
        else if (ArchiveCodec.equalsText(s, "aiueoFullWidth"))              oxmlFmt = AnimationTypes.NumberFormat2._dlt_aiueoFullWidth;
        else if (ArchiveCodec.equalsText(s, "arabicAbjad"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_arabicAbjad;
        else if (ArchiveCodec.equalsText(s, "arabicAlpha"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_arabicAlpha;
        else if (ArchiveCodec.equalsText(s, "bahtText"))                    oxmlFmt = AnimationTypes.NumberFormat2._dlt_bahtText;
        else if (ArchiveCodec.equalsText(s, "bullet"))                      oxmlFmt = AnimationTypes.NumberFormat2._dlt_bullet;
        else if (ArchiveCodec.equalsText(s, "cardinalText"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_cardinalText;
        else if (ArchiveCodec.equalsText(s, "chicago"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_chicago;
        else if (ArchiveCodec.equalsText(s, "chineseCounting"))             oxmlFmt = AnimationTypes.NumberFormat2._dlt_chineseCounting;
        else if (ArchiveCodec.equalsText(s, "chineseCountingThousand"))     oxmlFmt = AnimationTypes.NumberFormat2._dlt_chineseCountingThousand;
        else if (ArchiveCodec.equalsText(s, "chineseLegalSimplified"))      oxmlFmt = AnimationTypes.NumberFormat2._dlt_chineseLegalSimplified;
        else if (ArchiveCodec.equalsText(s, "chosung"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_chosung;
        else if (ArchiveCodec.equalsText(s, "custom"))                      oxmlFmt = AnimationTypes.NumberFormat2._dlt_custom;
        else if (ArchiveCodec.equalsText(s, "decimal"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimal;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedCircle"))       oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalEnclosedCircle;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedCircleChinese")) oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalEnclosedCircleChinese;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedFullstop"))     oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalEnclosedFullstop;
        else if (ArchiveCodec.equalsText(s, "decimalEnclosedParen"))        oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalEnclosedParen;
        else if (ArchiveCodec.equalsText(s, "decimalFullWidth"))            oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalFullWidth;
        else if (ArchiveCodec.equalsText(s, "decimalFullWidth2"))           oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalFullWidth2;
        else if (ArchiveCodec.equalsText(s, "decimalHalfWidth"))            oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalHalfWidth;
        else if (ArchiveCodec.equalsText(s, "decimalZero"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimalZero;
        else if (ArchiveCodec.equalsText(s, "dollarText"))                  oxmlFmt = AnimationTypes.NumberFormat2._dlt_dollarText;
        else if (ArchiveCodec.equalsText(s, "ganada"))                      oxmlFmt = AnimationTypes.NumberFormat2._dlt_ganada;
        else if (ArchiveCodec.equalsText(s, "hebrew1"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_hebrew1;
        else if (ArchiveCodec.equalsText(s, "hebrew2"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_hebrew2;
        else if (ArchiveCodec.equalsText(s, "hex"))                         oxmlFmt = AnimationTypes.NumberFormat2._dlt_hex;
        else if (ArchiveCodec.equalsText(s, "hindiConsonants"))             oxmlFmt = AnimationTypes.NumberFormat2._dlt_hindiConsonants;
        else if (ArchiveCodec.equalsText(s, "hindiCounting"))               oxmlFmt = AnimationTypes.NumberFormat2._dlt_hindiCounting;
        else if (ArchiveCodec.equalsText(s, "hindiNumbers"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_hindiNumbers;
        else if (ArchiveCodec.equalsText(s, "hindiVowels"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_hindiVowels;
        else if (ArchiveCodec.equalsText(s, "ideographDigital"))            oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographDigital;
        else if (ArchiveCodec.equalsText(s, "ideographEnclosedCircle"))     oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographEnclosedCircle;
        else if (ArchiveCodec.equalsText(s, "ideographLegalTraditional"))   oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographLegalTraditional;
        else if (ArchiveCodec.equalsText(s, "ideographTraditional"))        oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographTraditional;
        else if (ArchiveCodec.equalsText(s, "ideographZodiac"))             oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographZodiac;
        else if (ArchiveCodec.equalsText(s, "ideographZodiacTraditional"))  oxmlFmt = AnimationTypes.NumberFormat2._dlt_ideographZodiacTraditional;
        else if (ArchiveCodec.equalsText(s, "iroha"))                       oxmlFmt = AnimationTypes.NumberFormat2._dlt_iroha;
        else if (ArchiveCodec.equalsText(s, "irohaFullWidth"))              oxmlFmt = AnimationTypes.NumberFormat2._dlt_irohaFullWidth;
        else if (ArchiveCodec.equalsText(s, "japaneseCounting"))            oxmlFmt = AnimationTypes.NumberFormat2._dlt_japaneseCounting;
        else if (ArchiveCodec.equalsText(s, "japaneseDigitalTenThousand"))  oxmlFmt = AnimationTypes.NumberFormat2._dlt_japaneseDigitalTenThousand;
        else if (ArchiveCodec.equalsText(s, "japaneseLegal"))               oxmlFmt = AnimationTypes.NumberFormat2._dlt_japaneseLegal;
        else if (ArchiveCodec.equalsText(s, "koreanCounting"))              oxmlFmt = AnimationTypes.NumberFormat2._dlt_koreanCounting;
        else if (ArchiveCodec.equalsText(s, "koreanDigital"))               oxmlFmt = AnimationTypes.NumberFormat2._dlt_koreanDigital;
        else if (ArchiveCodec.equalsText(s, "koreanDigital2"))              oxmlFmt = AnimationTypes.NumberFormat2._dlt_koreanDigital2;
        else if (ArchiveCodec.equalsText(s, "koreanLegal"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_koreanLegal;
        else if (ArchiveCodec.equalsText(s, "lowerLetter"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_lowerLetter;
        else if (ArchiveCodec.equalsText(s, "lowerRoman"))                  oxmlFmt = AnimationTypes.NumberFormat2._dlt_lowerRoman;
        else if (ArchiveCodec.equalsText(s, "none"))                        oxmlFmt = AnimationTypes.NumberFormat2._dlt_none;
        else if (ArchiveCodec.equalsText(s, "numberInDash"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_numberInDash;
        else if (ArchiveCodec.equalsText(s, "ordinal"))                     oxmlFmt = AnimationTypes.NumberFormat2._dlt_ordinal;
        else if (ArchiveCodec.equalsText(s, "ordinalText"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_ordinalText;
        else if (ArchiveCodec.equalsText(s, "russianLower"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_russianLower;
        else if (ArchiveCodec.equalsText(s, "russianUpper"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_russianUpper;
        else if (ArchiveCodec.equalsText(s, "taiwaneseCounting"))           oxmlFmt = AnimationTypes.NumberFormat2._dlt_taiwaneseCounting;
        else if (ArchiveCodec.equalsText(s, "taiwaneseCountingThousand"))   oxmlFmt = AnimationTypes.NumberFormat2._dlt_taiwaneseCountingThousand;
        else if (ArchiveCodec.equalsText(s, "taiwaneseDigital"))            oxmlFmt = AnimationTypes.NumberFormat2._dlt_taiwaneseDigital;
        else if (ArchiveCodec.equalsText(s, "thaiCounting"))                oxmlFmt = AnimationTypes.NumberFormat2._dlt_thaiCounting;
        else if (ArchiveCodec.equalsText(s, "thaiLetters"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_thaiLetters;
        else if (ArchiveCodec.equalsText(s, "thaiNumbers"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_thaiNumbers;
        else if (ArchiveCodec.equalsText(s, "upperLetter"))                 oxmlFmt = AnimationTypes.NumberFormat2._dlt_upperLetter;
        else if (ArchiveCodec.equalsText(s, "upperRoman"))                  oxmlFmt = AnimationTypes.NumberFormat2._dlt_upperRoman;
        else if (ArchiveCodec.equalsText(s, "vietnameseCounting"))          oxmlFmt = AnimationTypes.NumberFormat2._dlt_vietnameseCounting;
        else if (ArchiveCodec.equalsText(s, "001, 002, 003, ..."))   // 001-style padding
            oxmlFmt = AnimationTypes.NumberFormat2._dlt_custom_001;
        else if (ArchiveCodec.equalsText(s, "0001, 0002, 0003, ..."))
            oxmlFmt = AnimationTypes.NumberFormat2._dlt_custom_0001;
        else if (ArchiveCodec.equalsText(s, "00001, 00002, 00003, ..."))
            oxmlFmt = AnimationTypes.NumberFormat2._dlt_custom_00001;

        // fall back to decimal for anything unrecognised
        if (oxmlFmt == AnimationTypes.NumberFormat2._dlt_undefined)
            oxmlFmt = AnimationTypes.NumberFormat2._dlt_decimal;

        return oxmlFmt;
    }

    // ==================== Utility - underline style mapping ====================
    public static AnimationTypes.UnderlineKind underlineStyleFromCode(int code) {
        // Codes 0 to 17 map one-to-one. Any other code gives _dus_invalid, not _dus_none.
        AnimationTypes.UnderlineKind result = AnimationTypes.UnderlineKind._dus_none;
        switch (code) {
            case 0: result = AnimationTypes.UnderlineKind._dus_none; break;
            case 1: result = AnimationTypes.UnderlineKind._dus_single; break;
            case 2: result = AnimationTypes.UnderlineKind._dus_dashed; break;
            case 3: result = AnimationTypes.UnderlineKind._dus_dashdotdotheavy; break;
            case 4: result = AnimationTypes.UnderlineKind._dus_dashdotheavy; break;
            case 5: result = AnimationTypes.UnderlineKind._dus_dashedheavy; break;
            case 6: result = AnimationTypes.UnderlineKind._dus_dashlong; break;
            case 7: result = AnimationTypes.UnderlineKind._dus_dashlongheavy; break;
            case 8: result = AnimationTypes.UnderlineKind._dus_dot_dash; break;
            case 9: result = AnimationTypes.UnderlineKind._dus_dot_dot_dash; break;
            case 10: result = AnimationTypes.UnderlineKind._dus_dotted; break;
            case 11: result = AnimationTypes.UnderlineKind._dus_dottedheavy; break;
            case 12: result = AnimationTypes.UnderlineKind._dus_double; break;
            case 13: result = AnimationTypes.UnderlineKind._dus_thick; break;
            case 14: result = AnimationTypes.UnderlineKind._dus_wave; break;
            case 15: result = AnimationTypes.UnderlineKind._dus_wavydouble; break;
            case 16: result = AnimationTypes.UnderlineKind._dus_wavyheavy; break;
            case 17: result = AnimationTypes.UnderlineKind._dus_words; break;
            default: result = AnimationTypes.UnderlineKind._dus_invalid; break;
        }
        return result;
    }

    /** The code (0 to 17) of a style, matched by name since the two enums differ in order; others give 0. */
    public static int underlineStyleFromCode(AnimationTypes.UnderlineStyle style) {
        for (int code = 0; code <= 17; code++) {
            if (underlineStyleFromCode(code).name().equals(style.name()))
                return code;
        }
        return 0;
    }

    // ==================== Shape builder ====================
    public static PictureShape buildShape(DataCell spPr, ElementCursor ctx, ShapeSelectionState style) {
        PictureShape pShape = null;
        ShapeWrapper wrapper = ctx.shape;

        // register the shape types declared under the shape's element
        registerShapeTypes(wrapper.element, style);

        // Without a shape element, nothing is built and null is returned.
        if (wrapper.getShapeElement() != null) {
            MutableString prstGeom = null;
            TextEnums.ShapeKind stype = TextEnums.ShapeKind.st_unknown;

            // Group shapes skip the geometry lookup, so prstGeom stays null for them.
            if (wrapper.isGroupShape()) {
                stype = TextEnums.ShapeKind.st_objectgroup;
            } else {
                prstGeom = wrapper.getShapeProperty(style.shapeTypes);
                // A null result means there is no preset geometry, and the shape is treated as
                // st_complex_shape.
                if (prstGeom == null)
                    stype = TextEnums.ShapeKind.st_complex_shape;
                else
                    stype = ShapeBuilder.toGeometryType(prstGeom);
            }
            pShape = spPr.applyStyle(stype, prstGeom, Integer.MAX_VALUE);
            convertExtent(wrapper, pShape);

            // Apply shape position and size, then the connector-specific endpoints
            EngineObject oShape = pShape.getShape();
            ByteBuf emuX = new ByteBuf(0), emuY = new ByteBuf(0);
            wrapper.readOffset(emuX, emuY);
            ByteBuf emuCx = new ByteBuf(0), emuCy = new ByteBuf(0);
            wrapper.readSize(emuCx, emuCy);
            short offX = DrawingXmlUtil.emuToTwips(emuX.getValue());
            short offY = DrawingXmlUtil.emuToTwips(emuY.getValue());
            short cx = DrawingXmlUtil.emuToTwips(emuCx.getValue());
            short cy = DrawingXmlUtil.emuToTwips(emuCy.getValue());

            // Offsets and edges are all divided by 1440, so an offset of 720 becomes 0.5.
            double dOffX = offX / 1440.0;
            double dOffY = offY / 1440.0;
            // dCx and dCy hold the far edge (offset plus extent), not the width and height, so
            // setBounds receives two corners. The sum is cast back to short before dividing, so an
            // edge past 32767 wraps negative. For example, offX 1440 and cx 2880 give 4320 / 1440
            // = 3.0.
            double dCx = (short)(offX + cx) / 1440.0;
            double dCy = (short)(offY + cy) / 1440.0;

            // Connectors take only the start point from the offset. Their end comes from
            // setShapeBounds (as in applyBounds), so dCx and dCy go unused for them.
            if (oShape instanceof ConnectorShape) {
                ConnectorShape line = (ConnectorShape) oShape;
                line.setStartPoint(dOffX, dOffY);
                setShapeBounds(wrapper, line);
            } else
                oShape.setBounds(dOffX, dOffY, dCx, dCy);

            convertAnchoredShape(oShape, ctx, style);
        }

        return pShape;
    }

    // ==================== Style lookup ====================
    public static StyleEntry2 findStyleByName(DocumentEditor2 ctx, MutableString styleId) {
        // Styles are scanned in list order and the first match wins. null means no style has that
        // name.
        ArrayValue values = ctx.editor.getStyleList();
        int count = ArchiveCodec.countItems(values);
        for (int i = 0; i < count; ++i) {
            StyleEntry2 style = (StyleEntry2)ArchiveCodec.itemAt2(values, i);
            if (ArchiveCodec.equalsValue(styleId, style.getSectionProps().styleName))
                return style;
        }
        return null;
    }

    public static StyleEntry2 findStyleByType(DocumentEditor2 ctx, AnimationTypes.StyleType styleType) {
        ArrayValue values = ctx.editor.getStyleList();
        int count = ArchiveCodec.countItems(values);
        for (int i = 0; i < count; ++i) {
            StyleEntry2 style = (StyleEntry2)ArchiveCodec.itemAt2(values, i);
            // Only styles whose section props are active can match. The first active style of the
            // type is returned, or null if there is none.
            if (style.getStyleType() == styleType && style.getSectionProps().isActive())
                return style;
        }
        return null;
    }

    // chartElement is loaded from the related part
    public static ShapeRoot loadRelatedPicture(BaseValue cx, ElementCursor ctx, ShapeSelectionState htmlCtx) {
        ShapeRoot shape = null;
        // null is returned when there is no chart element, the r:id has no relation target, or the
        // target part is not found.
        Element xGR = ctx.shape.getChartElement();

        if (xGR != null)	{
            // get r:id
            MutableString rId = xGR.getAttributeValue("r:id");
            Section section = ctx.run.getParagraph().getParent();

            // find related resource
            MutableString path = section.headerFooters.cursor.findTarget(rId);
            if (path != null) {
                // load resource, parse it (.xml)
                MutableString partPath = new MutableString("/word");
                XmlDeclaration xDecl = section.headerFooters.loadPart(partPath, path);
                if (xDecl != null) {
                    // find .rels for theme resource, get theme
                    MutableString relsPath = AttributeUtil.getRelsPath(path);
                    XmlDeclaration plainR  = section.headerFooters.loadPart(partPath, relsPath);
                    // The theme comes from the chart's own .rels part. It may be null, in which
                    // case null is passed to createShape.
                    ColorScheme2 theme = section.headerFooters.parseRelationships(plainR);
                    if (plainR != null) plainR.release();

                    ChartSpace xChartSpace = ChartSpace.parse(xDecl.standaloneAttrs, htmlCtx);
                    DocumentBodyNode sContent = new DocumentBodyNode(section.headerFooters);
                    shape = ShapeBuilder.createShape(cx, xChartSpace, partPath, theme, sContent);
                    if (sContent != null) sContent.release();
                    if (theme != null) theme.release();

                    if (xDecl != null) xDecl.release();
                    if (relsPath != null) relsPath.release();
                }
            }
            if (rId != null) rId.release();
            // Only a successfully created shape gets its bounds from the anchor, as createDiagram's
            // does.
            if (shape != null) setShapeBounds(shape, ctx);
        }

        return shape;
    }

    // ==================== Path helper ====================
    public static PathBuilder applyPathSegment(FreeformShape path, PathBuilder ctx, TextEnums.PathPointType ppType, TextBuilder pointsText, MutableDouble px, MutableDouble py, boolean relative, double scaleX, double scaleY, double centerX, double centerY) {
        // When relative is true, px and py are read without a null check, so callers must pass
        // both in that mode.
        PathBuilder ret = ctx;
        double fX, fY;
        MutableDouble coord = new MutableDouble( 0.0);

        switch (ppType) {
            case _ppt_move_to:
            case _ppt_line_to:
            case _ppt_cubic_bez_to:
            case _ppt_close:
                // The point list is copied from path only on the first drawing command. For an
                // invalid type, ctx is returned unchanged, which may be null.
                if (ret == null) ret = path.copyPoints();

                switch (ppType) {
                    case _ppt_move_to:
                        readPathNumber(pointsText, coord);
                        fX = coord.getValue();
                        readPathNumber(pointsText, coord);
                        fY = coord.getValue();
                        if (relative) {
                            fX += px.getValue();
                            fY += py.getValue();
                        }
                        // Each point is mapped as (v - center) / scale. For example, v 150, center
                        // 100 and scale 50 give 1.0.
                        ret.moveTo((fX - centerX) / scaleX, (fY - centerY) / scaleY);
                        // px and py track the last absolute point, so the next relative command is
                        // offset from it.
                        if (px != null) px.setValue(fX);
                        if (py != null) py.setValue(fY);
                        break;
                    case _ppt_line_to:
                        // line_to consumes pairs until pointsText is empty. A trailing odd number
                        // is read with a missing y.
                        while (!ArchiveCodec.isEmptyString((MutableString) pointsText)) {
                            readPathNumber(pointsText, coord);
                            fX = coord.getValue();
                            readPathNumber(pointsText, coord);
                            fY = coord.getValue();
                            if (relative) {
                                fX += px.getValue();
                                fY += py.getValue();
                            }
                            ret.lineTo((fX - centerX) / scaleX, (fY - centerY) / scaleY);
                            if (px != null) px.setValue(fX);
                            if (py != null) py.setValue(fY);
                        }
                        break;
                    case _ppt_cubic_bez_to:
                        // Each segment consumes six numbers. The last pair is the endpoint and
                        // becomes the current point.
                        while (!ArchiveCodec.isEmptyString((MutableString) pointsText)) {
                            double tmpX0, tmpY0, tmpX1, tmpY1, tmpX2, tmpY2;
                            readPathNumber(pointsText, coord);
                            tmpX0 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY0 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpX1 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY1 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpX2 = coord.getValue();
                            readPathNumber(pointsText, coord);
                            tmpY2 = coord.getValue();
                            if (relative) {
                                tmpX0 += px.getValue();
                                tmpY0 += py.getValue();
                                tmpX1 += px.getValue();
                                tmpY1 += py.getValue();
                                tmpX2 += px.getValue();
                                tmpY2 += py.getValue();
                            }
                            ret.curveTo((tmpX0 - centerX) / scaleX, (tmpY0 - centerY) / scaleY, (tmpX1 - centerX) / scaleX, (tmpY1 - centerY) / scaleY, (tmpX2 - centerX) / scaleX, (tmpY2 - centerY) / scaleY) ;
                            if (px != null) px.setValue(tmpX2);
                            if (py != null) py.setValue(tmpY2);
                        }
                        break;
                    case _ppt_close:
                        ret.close();
                        break;
                    default:
                        break;
                }
                break;
            case _ppt_path_point_invalid:
            default:
                break;
        }
        return ret;
    }

    // parses the next comma-separated integer from s
    public static void readPathNumber(TextBuilder s, MutableDouble pNumber) {
        double fValue = 0.0;
        int digit;
        int i = 0;
        final int count = ArchiveCodec.lengthOf((MutableString) s);
        boolean neg = false;

        while (i < count)	{
            digit = ArchiveCodec.charAt2((MutableString) s, i);
            if (digit == ',') {
                ++i;
                break;
            }
            if (digit == '-')
                neg = true;
            else
                fValue = fValue * 10 + (digit - '0');
            ++i;
        }
        if (neg) fValue = -fValue;

        // i is the number of characters consumed, including the trailing comma if one was found.
        ArchiveCodec.appendInt(s, i);

        if (pNumber != null) pNumber.setValue(fValue);
    }

    public static void readPathCoordinatePair(MutableString s, MutableDouble px, MutableDouble py) {
        double fX = 0.0, fY = 0.0;

        // An empty string gives (0, 0). y is read only when a comma directly follows x; otherwise
        // it stays 0.
        if (!ArchiveCodec.isEmptyString(s)) {
            ByteBuf iPos = new ByteBuf(0);
            fX = parseNumericValue(s, iPos);
            if (ArchiveCodec.charAt(s, iPos.getValue()) == ',') {
                iPos.setValue(iPos.getValue() + 1);
                fY = parseNumericValue(s, iPos);
            }
        }
        if (px != null) px.setValue(fX);
        if (py != null) py.setValue(fY);
    }

    // ==================== Shape registration ====================
    public static void registerShapeTypes(Element part, ShapeSelectionState style) {
        NodeList children = part.getChildren();
        int count = ArchiveCodec.countItems((ArrayValue) children);
        for (int i = 0; i < count; ++i)
        {
            Element xShapeType = (Element)ArchiveCodec.itemAt2(children, i);
            // Only direct children named v:shapetype are considered. Each one is registered
            // whatever its id looks like.
            if (((PathPattern)xShapeType).equalsName("v:shapetype"))
            {
                ArchiveCodec.appendItem(style.shapeTypes, xShapeType, true);

                MutableString value = xShapeType.getAttributeValue("id");
                MutableString index = null;
                // The longer prefix "_x0000_t_" is tested first, because it also starts with
                // "_x0000_t". The offsets 9 and 8 equal the two prefix lengths. For example,
                // "_x0000_t202" gives index 202.
                if (ArchiveCodec.lastIndexOfString(value, new MutableString("_x0000_t_")) == 0)
                    index = ArchiveCodec.charValueAt(value, 9);
                else if (ArchiveCodec.lastIndexOfString(value, new MutableString("_x0000_t")) == 0)
                    index = ArchiveCodec.charValueAt(value, 8);
                if (index != null)
                {
                    int nIndex = index.toInt();
                    // Zero and negative indices are not passed to the group table.
                    if (nIndex > 0)
                        style.target.reserveIndex(nIndex);

                    if (index != null)
                        index.release();
                }
                if (value != null)
                    value.release();
            }
        }
    }


   // Decodes the watermark identifier into the watermark type enum.
   public static void readWatermark(Element element, EngineObject shape) {
      TextEnums.WatermarkType wmType = TextEnums.WatermarkType._watermark_none;

      MutableString id = element.getAttributeValue("id");
      if (!ArchiveCodec.isEmptyString(id)) {
         // The image marker is tested first, so an id that contains both markers becomes an image
         // watermark. An empty id, or an id with neither marker, leaves the type as none.
         if (ArchiveCodec.indexOfText(id, "WordPictureWatermark") != -1) {
            wmType = TextEnums.WatermarkType._watermark_image;
         } else if (ArchiveCodec.indexOfText(id, "PowerPlusWaterMarkObject") != -1) {
            wmType = TextEnums.WatermarkType._watermark_text;
         }
      }

      if (id != null) {
         id.release();
      }

      shape.setWatermarkType(wmType);
   }

   // addTextRuns
   // copies the text of the a:t children of an element to a text run. The element should be a:r.
   public static void addTextRuns(Element element, TextRun2 run) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);
      int position = 0;

      for (int i = 0; i < count; ++i) {
         Element child = (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:t")) {
            MutableString text = child.getValue(true);
            run.insertText(position, text);
            // Each a:t text is inserted at the end of what is already in the run, so the pieces
            // keep their document order.
            position = position + ArchiveCodec.lengthOf(text);
            if (text != null) {
               text.release();
            }
         }
      }
   }

   // applyImageRelation
   // applies the image relationship to the shape.
   public static void applyImageRelation(SheetObject shape, MutableString rId, DocumentEditor editor, ShapeSelectionState selection) {
      CellHolder holder = new CellHolder();
      // Nothing is loaded when no entry index is available for the editor.
      if (selection.findEntryIndex(editor, holder)) {
         EntryIndex index = (EntryIndex) holder.detachCell();

         shape.type = AttributeUtil.parseImageType(rId);

         // The relation target is used both for the image type and for the archive path. If no key
         // can be made, the path is just "word/".
         TextBuilder path = ArchiveCodec.makeKeyOrNull(rId, false);
         if (path == null) {
            path = new TextBuilder();
         }

         ArchiveCodec.prefixWith(path, new MutableString("word/"));

         ZipEntry2 entry = index.findEntryByPath(path);
         // When no archive entry matches the path, the shape keeps its current formula.
         if (entry != null) {
            BytesValue content = ZipArchives.extractEntry(entry);
            shape.setFormula(content);
            if (content != null) {
               content.release();
            }
         }

         if (path != null) {
            path.release();
         }
      }

      if (holder != null) {
         holder.release();
      }
   }

   // applyPictureRelation
   // loads the picture from the relationship.
   public static void applyPictureRelation(SheetObject shape, MutableString rId, Section section, ShapeSelectionState selection) {
      CellHolder holder = new CellHolder();
      if (selection.writeSourceId(section.headerFooters, holder)) {
         RelationshipRegistrar relationships = (RelationshipRegistrar) holder.detachCell();
         // The relation target, not the id, is passed on as rId, so applyImageRelation derives the
         // type and path from the target.
         MutableString relationPath = relationships.getTarget(rId);
         applyImageRelation(shape, relationPath, section.headerFooters, selection);
      }

      if (holder != null) {
         holder.release();
      }
   }

   // convertParagraphs
   // Converts paragraphs into the text engine paragraphs.
   public static void convertParagraphs(CellHolder holder, ParagraphContainer container, ShapeSelectionState selection, boolean flag) {
      Document2 doc = (Document2) holder.getCell();

      int count = container.getChildCount();

      for (int i = 0; i < count; ++i) {
         NodeAdapter node = container.childAt(i);
         if (node instanceof Paragraph) {
            Paragraph srcParagraph = (Paragraph) node;
            NumberingDoc para = srcParagraph.getProperties();

            DataCell paragraph = null;

            // inside a field the paragraph goes into the field result, except an empty paragraph under a TOC field.
            if (!ArchiveCodec.isEmptyElements((ArrayValue) selection.fieldStack)) {
               ComplexField field = (ComplexField) ArchiveCodec.lastEntry(selection.fieldStack);
               // Inside a field, the paragraph goes into the innermost field's result run. An
               // empty paragraph under a TOC field, or a field with no result run, falls through
               // to the document body.
               if (field.getFieldType() != TextEnums.FieldType._ft_toc || !srcParagraph.isEmpty()) {
                  if (field.resultRun != null) {
                     paragraph = field.resultRun.insertAt(Integer.MAX_VALUE);
                  }
               }
            }

            if (paragraph == null) {
               // Integer.MAX_VALUE as the index appends at the end.
               paragraph = doc.insertAt(Integer.MAX_VALUE);
            }

            paragraph.bindSource((Paragraph) node);

            convertParagraph(paragraph, srcParagraph, selection, flag);

            SectionProperties sectProps = para.getSectionProperties();
            // A paragraph with section properties closes the current section. It is un-numbered,
            // the section takes its content and properties, and a new container is appended. That
            // container is stored in the holder so later paragraphs, and the caller, continue in
            // it.
            if (sectProps.hasParent()) {
               if (paragraph != null) {
                  paragraph.setNumbered(false);
               }

               ((SectionPage) doc).setContent(srcParagraph);

               applyParagraphProperties((SectionPage) doc, sectProps, selection);

               Document2 editor = ((DocumentEditor3) doc.getOwner()).newContainer(Integer.MAX_VALUE);

               doc = editor;
               holder.setCell(doc);
            }
         } else if (node instanceof SectionContainerNode) {
            convertParagraphs(holder, ((SectionContainerNode) node).childContainer, selection, flag);
            // The nested call may have started a new section through the holder, so doc is
            // reloaded from it before the next child.
            doc = (Document2) holder.getCell();
         } else if (node instanceof Table) {
            // A table gets a new paragraph appended at the end of the current section to hold it.
            convertTable(doc.buildParagraph(Integer.MAX_VALUE), (Table) node, selection);
         } else if (node instanceof ValueNode) {
            // not handled
         } else if (node instanceof PlainIndexNode) {
            // not handled
         }
      }
   }

   // convertRuns
   // Converts the paragraph content (multiple runs and break lines) to the text engine.
   public static void convertRuns(DocumentEditor editor, DocumentBodyNode bodyNode, DataCell docCell, Element element, Element docPr, Element levelPr, Element colorRef, Element shFill, Element prstStyle, Element pPr, double scale, ParagraphSpacing spacing, CharacterProperties cp) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      ParagraphSpacing currentSpacing = spacing;
      DataCell paragraphCell = docCell;

      for (int i = 0; i < count; ++i) {
         Element child = (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:r")) {
            // Runs are appended to the current piece, which changes after each a:br.
            TextRun2 textRun = paragraphCell.newLineAt(Integer.MAX_VALUE);
            CharacterProps style = textRun.getOrCreateCharacterProps();
            CellHolder attrValue = new CellHolder();
            Element rPr = child.getChild("a:rPr", 0);

            applyFontStyle("b", attrValue, style, rPr, docPr, levelPr);
            applyFontStyle("i", attrValue, style, rPr, docPr, levelPr);
            applyFontStyle("u", attrValue, style, rPr, docPr, levelPr);

            ByteBuf color = new ByteBuf(255);

            boolean colorSet = false;
            if (rPr != null) {
               // Colour lookup order is run properties, then the paragraph defaults, then the
               // list-style level defaults, then the shape fill. The first source that yields a
               // colour wins.
               colorSet = ShapeBuilder.readColor(editor, rPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && docPr != null) {
               colorSet = ShapeBuilder.readColor(editor, docPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && levelPr != null) {
               colorSet = ShapeBuilder.readColor(editor, levelPr, null, colorRef, color, bodyNode);
            }
            if (!colorSet && shFill != null) {
               colorSet = ShapeBuilder.readFillColor(editor, shFill, null, colorRef, color, bodyNode);
            }

            style.setHighlight(color.getValue());

            boolean sizeFound = false;
            if (rPr != null) {
               // Size uses the same run, paragraph, level fallback order, but with no shape-fill
               // step.
               sizeFound = rPr.readAttribute("sz", attrValue);
            }
            if (!sizeFound && docPr != null) {
               sizeFound = docPr.readAttribute("sz", attrValue);
            }
            if (!sizeFound && levelPr != null) {
               levelPr.readAttribute("sz", attrValue);
            }

            MutableString size = attrValue.detachAsText();
            if (size != null) {
               // size is a string representation of integer in pt * 100
               double fontsize = 1.0 * size.toInt() / 100;

               style.setFontSize(fontsize, scale);
               if (size != null) {
                  size.release();
               }
            }

            Element latin = null;
            if (rPr != null) {
               // Typeface lookup order is run properties, then the paragraph properties, then the
               // preset style.
               latin = rPr.getChild("a:latin", 0);
            }
            if (latin == null && pPr != null) {
               latin = pPr.getChild("a:latin", 0);
            }
            if (latin == null && prstStyle != null) {
               latin = prstStyle.getChild("a:latin", 0);
            }
            if (latin != null) {
               latin.readAttribute("typeface", attrValue);
               MutableString typeface = attrValue.detachAsText();
               if (typeface != null) {
                  style.setTypeface(typeface);
                  if (typeface != null) {
                     typeface.release();
                  }
               }
            }

            // copy the text
            addTextRuns(child, textRun);

            if (attrValue != null) {
               attrValue.release();
            }
         } else if (((PathPattern) child).equalsName("a:br")) {
            // line return
            // set the space after the current piece to zero
            currentSpacing.setSpaceAfter(0.0);

            // split the paragraph so the text after the break line goes into a new piece with its own spacing.
            paragraphCell = paragraphCell.splitAt(paragraphCell.getStart() + paragraphCell.getLength(), null);
            CharacterProperties paraProps = (CharacterProperties) paragraphCell.getFormat();
            currentSpacing = paraProps.getSpacing();

            // set the space before the new piece to zero
            currentSpacing.setSpaceBefore(0.0);
         }
      }
   }

   // convertTextBoxParagraphs
   // convert from the text box paragraph node to the text engine paragraph.
   public static void convertTextBoxParagraphs(DocumentEditor editor, DocumentBodyNode bodyNode, SectionPage section, Element element, Element lstStyle, Element colorRef, Element prstStyle, Element shFill, double scale) {
      NodeList children = element.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element child = (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).equalsName("a:p")) {
            DataCell paragraph = section.insertAt(Integer.MAX_VALUE);
            Paragraph3 para = paragraph.getFormat();
            CharacterProperties cp = (CharacterProperties) para;

            ParagraphSpacing spacing = para.getSpacing();

            // set the paragraph space after to zero
            spacing.setSpaceAfter(0.0);

            Element docPr = null;
            int lvl = 0;

            Element pPr = child.getChild("a:pPr", 0);
            if (pPr != null) {
               docPr = pPr.getChild("a:defRPr", 0);

               // The lvl attribute chooses which level of lstStyle supplies the level defaults. It
               // starts at 0 when there is no a:pPr.
               lvl = AttributeUtil.getIntAttributeDefault(pPr, "lvl");

               // see if we have a bullet set.
               BulletDetector bullet = new BulletDetector();
               bullet.readBullet(pPr);
               ShapeBuilder.applyBullet(bullet, para);
               if (bullet != null) {
                  bullet.release();
               }
            }

            // The level's defRPr is the third source in the run-formatting fallback, after the run
            // and paragraph properties.
            Element detail = AttributeUtil.findLevelPPr(lstStyle, lvl);

            Element levelPr = null;
            if (detail != null) {
               levelPr = detail.getChild("a:defRPr", 0);
            }

            convertRuns(editor, bodyNode, paragraph, child, docPr, levelPr, colorRef, shFill, prstStyle, pPr, scale, spacing, cp);
         }
      }
   }

   // convertNumbering
   // Converts the numbering levels.
   public static void convertNumbering(DocumentEditor editor, ListLevels nLevels, NumberingLevel abstractNum) {
      // The w:num's abstractNumId (its start value) names the w:abstractNum whose levels are read.
      NumberingDefinition numLevel = abstractNum.getOwner().findDefinition(abstractNum.getStartValue(), false);

      Element abstractNumElement = numLevel.getElement();
      nLevels.setDefinition(numLevel);

      MutableString string = abstractNumElement.getPrefix();
      NodeList children = abstractNumElement.getChildren();
      CellHolder pStringIDPointer = new CellHolder();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element containedElem = (Element) ArchiveCodec.itemAt2(children, i);
         // lvl children are matched using the root element's prefix, and their ilvl gives the slot
         // in nLevels they fill.
         if (((PathPattern) containedElem).matchesPath(string, "lvl")) {
            containedElem.readAttribute(string, "ilvl", pStringIDPointer);

            MutableString pStringID = pStringIDPointer.detachAsText();

            int index = pStringID.toInt();

            ParagraphProperties2 listLevel = new ParagraphProperties2();
            convertListLevel(editor, listLevel, containedElem);
            nLevels.setLevel(index, listLevel);

            if (listLevel != null) {
               listLevel.release();
            }

            if (pStringID != null) {
               pStringID.release();
            }
         }
      }

      if (pStringIDPointer != null) {
         pStringIDPointer.release();
      }
      if (string != null) {
         string.release();
      }
      // The local reference is released only after setDefinition has been given numLevel.
      if (numLevel != null) {
         numLevel.release();
      }
   }

   /* example of a list level
    *
    * <w:numFmt w:val="custom"/>
    * <w:suff w:val="space"/>
    * <w:start w:val="1"/>
    * <w:lvlText w:val="%1"/>
    * <w:lvlJc w:val="left"/>
    * <w:pPr>
    *   <w:ind w:left="720" w:hanging="432" />
    * </w:pPr>
    * <w:rPr>
    *   <w:rStyle w:val="32" />
    *   <w:rFonts w:ascii="Garamond" w:h-ansi="Garamond" w:cs="Courier New" />
    *   <wx:font wx:val="Garamond" />
    *   <w:sz w:val="48" />
    *   <w:sz-cs w:val="24" />
    * </w:rPr>
    */
   // convertListLevel
   public static void convertListLevel(DocumentEditor editor, ParagraphProperties2 listLevel, Element lvl) {
      MutableString string = lvl.getPrefix();
      CellHolder holder = new CellHolder();

      // w/w14:numFmt
      Element numFmt = AttributeUtil.findAlternateChild(lvl, "w:numFmt", "w14");
      if (numFmt != null) {
         numFmt.readAttribute(string, "val", holder);
         MutableString value = holder.detachAsText();
         // For a "custom" format, the format attribute replaces the value when it is present.
         // Without it, "custom" itself goes to parseNumberFormat.
         if (ArchiveCodec.equalsText(value, "custom")) {
            // read the format to get the real value.
            if (numFmt.readAttribute(string, "format", holder)) {
               MutableString customValue = holder.detachAsText();
               if (value != null) {
                  value.release();
               }

               value = customValue;
            }
         }

         listLevel.setListType(parseNumberFormat(value));

         if (value != null) {
            value.release();
         }
      }

      // read w/w14:start
      // read w/w14:lvlText
      // read w/w14:lvlJc
      NodeList children = lvl.getChildren();
      int count = ArchiveCodec.countItems((ArrayValue) children);

      for (int i = 0; i < count; ++i) {
         Element child = (Element) ArchiveCodec.itemAt2(children, i);
         if (((PathPattern) child).matchesPath(string, "start")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            int startAt = value.toInt();

            listLevel.setStartValue(startAt);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "numFmt")) {
            // already handled above.
         } else if (((PathPattern) child).matchesPath(string, "lvlText")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();

            listLevel.setBorder(value);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "lvlJc")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            AnimationTypes.Alignment alignment = parseJustification(value);

            listLevel.setAlignment(alignment);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "pPr")) {
            Element indent = child.getChild(string, "ind", 0);
            if (indent != null) {
               if (indent.readAttribute(string, "left", holder)) {
                  MutableString value = holder.detachAsText();
                  // Indents are in twips, 1440 per inch, so left 720 gives 0.5 inch. The short
                  // cast keeps only 16 bits, so values above 32767 wrap.
                  short indentTwips = (short) value.toInt();
                  double indentInch = indentTwips / 1440.0;

                  listLevel.setIndent(indentInch);
                  if (value != null) {
                     value.release();
                  }
               }

               if (indent.readAttribute(string, "hanging", holder)) {
                  MutableString value = holder.detachAsText();
                  short hangingTwips = (short) value.toInt();
                  double hangingInch = hangingTwips / 1440.0;

                  // A hanging indent is stored as a negative first-line indent. For example,
                  // hanging 432 gives -0.3 inch.
                  listLevel.setFirstLineIndent(-hangingInch);
                  if (value != null) {
                     value.release();
                  }
               }
            }

            Element tabs = child.getChild(string, "tabs", 0);
            if (tabs != null) {
               // Only the first tab child is read. Any existing tab stops are cleared and replaced
               // by one left stop at its pos, so 720 gives a single stop at 0.5 inch.
               if (tabs.getChild(string, "tab", 0).readAttribute(string, "pos", holder)) {
                  MutableString value = holder.detachAsText();

                  short indentTwips = (short) value.toInt();
                  double indentInch = indentTwips / 1440.0;

                  NumericSeries2 tabStopList = listLevel.ensureTabs();
                  tabStopList.clear();

                  tabStopList.addValue(indentInch, TextEnums.TabStopType._tst_left, TextEnums.TabLeaderType._tslt_none);

                  if (value != null) {
                     value.release();
                  }
               }
            }
         } else if (((PathPattern) child).matchesPath(string, "rPr")) {
            RunProperties runProperties = new RunProperties(null);
            runProperties.parent = child;
            runProperties.initialize(false);

            CharacterProps style = new CharacterProps();
            applyRunProperties(runProperties, style);

            listLevel.setNumbering(style);

            if (style != null) {
               style.release();
            }
            if (runProperties != null) {
               runProperties.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "isLgl")) {
            // The presence of isLgl alone sets keep-lines; its val attribute is not read.
            listLevel.setKeepLines(true);
         } else if (((PathPattern) child).matchesPath(string, "lvlRestart")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            int level = value.toInt();

            listLevel.setIndent2(level);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "lvlPicBulletId")) {
            child.readAttribute(string, "val", holder);

            MutableString pStringIDPointer = holder.detachAsText();
            NamedValue imageEntry = editor.numbering2.findPictureBullet(pStringIDPointer);

            // A picture bullet is set only when the id is present and findPictureBullet finds an
            // entry for it.
            if ((pStringIDPointer != null) && (imageEntry != null)) {
               BulletPicture imageControl = new BulletPicture(editor, imageEntry.getThird(), imageEntry.getSecond());
               listLevel.setPictureBullet(imageControl);

               if (imageControl != null) {
                  imageControl.release();
               }
            }

            if (pStringIDPointer != null) {
               pStringIDPointer.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "suff")) {
            child.readAttribute(string, "val", holder);
            MutableString value = holder.detachAsText();
            LayoutEnums.TrailingCharacter trailing = parseTrailingCharacter(value);

            listLevel.setSuffix(trailing);
            if (value != null) {
               value.release();
            }
         } else if (((PathPattern) child).matchesPath(string, "pStyle")) {
            // ignore it
         }
      }

      if (holder != null) {
         holder.release();
      }
      if (string != null) {
         string.release();
      }
   }

   // convertRotationAndFlip
   // takes the element and convert the rotation and flip properties.
   public static void convertRotationAndFlip(ShapeWrapper shapeElement, Element element, EngineObject shape) {
      Element dstElement = DrawingXmlUtil.resolveDrawing(shapeElement);
      boolean isDrawing = ((PathPattern) shapeElement.element).equalsName("w:drawing");
      if (isDrawing) {
         Element container = shapeElement.getAnchorElement();
         if (container == null) {
            container = shapeElement.getDrawingElement();
         }
         if (container != null) {
            Element spPr = shapeElement.getShapeProperties();
            if (spPr != null) {
               Element xfrm = spPr.getChild("a:xfrm", 0);
               if (xfrm != null) {
                  int rotAttr = xfrm.getAttributeIndex("rot");
                  int rotClockwise = -1 == rotAttr ? 0 : rotAttr;
                  // The rot attribute is in 60000ths of a degree, and the integer division drops
                  // any fraction before conversion to radians. For example, rot 5400000 gives 90
                  // degrees, or about 1.5708 radians, and rot 5430000 also gives 90. A value of -1
                  // is treated as no rotation.
                  double rotRadians = 1.0 * (rotClockwise / 60000) / 360.0 * 6.28318530717958;
                  shape.setRotation(rotRadians);

                  boolean flipH = xfrm.getBooleanAttribute("flipH", false);
                  boolean flipV = xfrm.getBooleanAttribute("flipV", false);
                  shape.setFlipHorizontal(flipH);
                  shape.setFlipVertical(flipV);
               }
            }
         }
      } else {
         MutableString style = (element.getAttributeValue("style"));
         if (style != null) {
            // handle flip: x, y or both.
            MutableString string = DrawingXmlUtil.findStyleValue(new MutableString("flip"), style);
            if (string != null) {
               if (ArchiveCodec.equalsText(string, "x")) {
                  // The flip value is matched as a whole: "x", "y", or both axes in either order
                  // with or without a space. Any other text leaves both flips unchanged.
                  shape.setFlipHorizontal(true);
               } else if (ArchiveCodec.equalsText(string, "y")) {
                  shape.setFlipVertical(true);
               } else if (ArchiveCodec.equalsText(string, "xy") || ArchiveCodec.equalsText(string, "yx")) {
                  shape.setFlipHorizontal(true);
                  shape.setFlipVertical(true);
               } else if (ArchiveCodec.equalsText(string, "x y") || ArchiveCodec.equalsText(string, "y x")) {
                  shape.setFlipHorizontal(true);
                  shape.setFlipVertical(true);
               }

               if (string != null) {
                  string.release();
               }
            }

            // handle rotation, degree.
            string = DrawingXmlUtil.findStyleValue(new MutableString("rotation"), style);
            if (string != null) {
               double rotAttr = string.toDouble();

               if (ArchiveCodec.indexOfString2(string, new MutableString("fd")) != -1) {
                  // A value carrying the "fd" marker is in 60000ths of a degree and is scaled to
                  // degrees here, so 5400000 becomes 90. Without the marker the value is already
                  // in degrees.
                  rotAttr = rotAttr / 60000;
               }

               // 6.28318530717958 is 2π, so 90 degrees becomes about 1.5708 radians and 180
               // degrees about 3.1416.
               double rotRadians = rotAttr * 1.0 / 360.0 * 6.28318530717958;

               shape.setRotation(rotRadians);

               if (string != null) {
                  string.release();
               }
            }

            if (style != null) {
               style.release();
            }
         }
      }

      // dstElement was read on entry, before the anchor, drawing and property lookups, and is
      // written back into the wrapper here on both branches.
      shapeElement.element = dstElement;
   }

   // convertExtent
   // converts the size to inches.
   public static void convertExtent(ShapeWrapper group, PictureShape picture) {
      Element drawing = group.getDrawingElement();
      if (drawing != null) {
         Element extent = drawing.getChild("wp:extent", 0);
         // If the drawing has no wp:extent, the picture size is left unchanged.
         if (extent != null) {
            CellHolder holder = new CellHolder();

            extent.readAttribute("cx", holder);
            MutableString cx = holder.detachAsText();
            extent.readAttribute("cy", holder);
            MutableString cy = holder.detachAsText();

            // 914400 EMUs per inch, so cx 1828800 gives 2.0 inches.
            picture.setWidth(cx.toInt() / 914400.0);  // EMUs per inch
            picture.setHeight(cy.toInt() / 914400.0);

            if (cx != null) {
               cx.release();
            }
            if (cy != null) {
               cy.release();
            }
            if (holder != null) {
               holder.release();
            }
         }
      } else {
         // handle VML
         ByteBuf widthCell = new ByteBuf(0);
         ByteBuf heightCell = new ByteBuf(0);

         group.readSize(widthCell, heightCell);

         // Outside a drawing the size comes from VML, converted to twips. A short holds at most
         // 32767 twips, about 22.75 inches.
         short width = DrawingXmlUtil.emuToTwips(widthCell.getValue()); // twips
         short height = DrawingXmlUtil.emuToTwips(heightCell.getValue());

         // 1440 twips per inch, so 2880 gives 2.0 inches.
         picture.setWidth(width / 1440.0);  // twips per inch
         picture.setHeight(height / 1440.0);
      }
   }

/**
 * Converts DrawingML and VML objects into document model objects.
 *
 */


	/* ========================================================================
	 * Z-order and positioning
	 */

	/**
	 * Sets the z-order of a DrawingML or VML object.
	 *
	 * @param element The XML element (drawing or VML).
	 * @param zorder The z-order settings object.
	 */
	public static void setZOrder(ShapeWrapper element, NumberedField zorder)
	{
		if (element.element != null) {
			// Cell holder for property lookups.
			CellHolder lookup = new CellHolder();

			// Find parent element of element.
			Element oParent = DrawingXmlUtil.resolveDrawing(element);

			// Get z-order value and behind document flag.
			boolean behindDoc = false;
			int nZOrder = 0;
			// DrawingML keeps its order and behind flag on the anchor, while VML keeps its order
			// in the style attribute's z-index.
			if (((PathPattern) element.element).equalsName("w:drawing")) {
				// Properties are on the inner anchor element.
				if (element.getAnchorElement() != null) {
					// Get behind document attribute.
					Element anchor = element.getAnchorElement();
					if (anchor != null) {
						// Read the behind document attribute.
						anchor.readAttribute("behindDoc", lookup);
						MutableString current = lookup.detachAsText();
						behindDoc = current.toInt() != 0;
						if (current != null) current.release();

						// Read the z-order attribute.
						anchor.readAttribute("relativeHeight", lookup);
						current = lookup.detachAsText();
						nZOrder = current.toInt();
						if (current != null) current.release();
					}
				}
			} else {
				// Retrieve the shape type element.
				Element oShape = DrawingXmlUtil.resolveVmlShape(element);
				if (oShape != null) {
					// Get z-index style property from style attribute.
					oShape.readAttribute("style", lookup);
					MutableString style = lookup.detachAsText();
					if (style != null) {
						MutableString key = new MutableString("z-index");
						MutableString zIndex = DrawingXmlUtil.findStyleValue(key, style);
						// A missing z-index or "auto" leaves the order at 0.
						if (zIndex != null && !ArchiveCodec.equalsText(zIndex, "auto")) {
							nZOrder = zIndex.toInt();
							if (nZOrder < 0) {
								// A negative VML z-index marks the shape as behind the text and is
								// shifted up by 0x7fffffff so the stored order stays non-negative.
								// For example, -5 becomes 2147483642, which still ranks below
								// shapes shifted from larger negative values in the same way.
								nZOrder += 0x7fffffff;
								behindDoc = true;
							}
						}
						if (zIndex != null) zIndex.release();
						if (style != null) style.release();
					}
				}
			}

			// Get drawing element and set the value to there.
			DrawingProps props = zorder.getDrawing();
			EngineObject drawing = props.getShape();
			drawing.setZOrderIndex(nZOrder);
			// The shape and the numbering field receive the same order value. The behind flag is
			// only ever set to true here, never cleared.
			zorder.setNumber(nZOrder);
			if (behindDoc) {
				drawing.setBehindDoc(true);
				props.setBehindFlag(true);
			}

			if (lookup != null) lookup.release();
			// The wrapper is moved to the parent found before any attribute was read. Callers see
			// the wrapper pointing one level up after this call, so the lookup of the parent must
			// stay ahead of this assignment.
			element.element = oParent;
		}
	}

	/**
	 * Sets the endpoints of a straight connector shape.
	 *
	 * @param oData The XML data wrapper.
	 * @param line The shape to set endpoints on.
	 */
	public static void setLineEndpoints(ShapeWrapper oData, LineShape line)
	{
		if (oData.element != null) {
			// Get shape element and check its type.
			Element oShape = DrawingXmlUtil.resolveVmlShape(oData);
			if (oShape != null && ConnectorType._ct_straight == line.getConnectorType()) {
				// Get values for the shape in points.
				PathBuilder oPath = line.copyPoints();

				// Check for 'from' attribute.
				MutableString coord;
				double sx = 0.0;
				double sy = 0.0;
				MutableString sX = oShape.getAttributeValue("from");
				// One list is reused for both attributes. It is cleared after the from values are
				// read, and whatever is left is released at the end.
				NodeList coords = ArchiveCodec.getDefaultState();
				if (sX != null) {
					ArchiveCodec.splitByDelimiter(sX, ',', coords);

					// Read first coordinate (X).
					coord = (MutableString) ArchiveCodec.elementAt(coords, 0);
					if (coord != null) sx = AttributeUtil.toPointsValue(coord);
					if (coord != null) coord.release();

					// Read second coordinate (Y).
					coord = (MutableString) ArchiveCodec.elementAt(coords, 1);
					if (coord != null) sy = AttributeUtil.toPointsValue(coord);
					if (coord != null) coord.release();

					if (sX != null) sX.release();
					coords.clear();
				}

				// Check for 'to' attribute.
				double ex = 0.0;
				double ey = 0.0;
				MutableString eX = oShape.getAttributeValue("to");
				if (eX != null) {
					ArchiveCodec.splitByDelimiter(eX, ',', coords);

					// Read first coordinate (X).
					coord = (MutableString) ArchiveCodec.elementAt(coords, 0);
					if (coord != null) ex = AttributeUtil.toPointsValue(coord);

					// Read second coordinate (Y).
					coord = (MutableString) ArchiveCodec.elementAt(coords, 1);
					if (coord != null) ey = AttributeUtil.toPointsValue(coord);

					if (eX != null) eX.release();
				}

				// Convert into inches.
				sx /= 72.0;
				sy /= 72.0;
				ex /= 72.0;
				ey /= 72.0;

				double x1 = sx;
				double y1 = sy;
				double x2 = ex;
				double y2 = ey;

				// This connector has the from/to notation. Find bounds of the
				// shape first.
				double w = line.getWidth();
				double h = line.getHeight();
				// With no size known, the bounds are taken from the endpoints, shifted by the
				// containing shape's upper left corner, and the size is read again afterwards.
				if (0.0 == w && 0.0 == h) {
					// Sizes are missing. Offset coordinates for the correct
					// position.
					double x = 0.0;
					double y = 0.0;
					BaseValue oValue = line.getBaseValue();
					if (oValue instanceof ConnectorShape) {
						// Add upper left corner position of the containing
						// shape.
						ConnectorShape cell = (ConnectorShape) oValue;
						Point2 loc = cell.getPoint();
						x = loc.getX();
						y = loc.getY();
					}

					// Set bounds and retrieve size.
					line.setBounds(x1 + x, y1 + y, x2 + x, y2 + y);
					w = line.getWidth();
					h = line.getHeight();
				}

				// Set relative start and end coordinates.
				double dx = 0.0 < w ? x1 / w : 0.0;
				double dy = 0.0 < h ? y1 / h : 0.0;
				oPath.moveTo(dx, dy);

				dx = 0.0 < w ? x2 / w : 0.0;
				dy = 0.0 < h ? y2 / h : 0.0;
				oPath.lineTo(dx, dy);

				ArchiveCodec.releaseChildren(coords);
				if (coords != null) coords.release();
			}
		}
	}

	/**
	 * Sets the bounds of a shape from the wrapper's coordinates.
	 *
	 * @param oData The XML object wrapper.
	 * @param shape The shape to set bounds on.
	 */
	public static void setShapeBounds(ShapeWrapper oData, ConnectorShape shape)
	{
		// Check element type.
		if (!applyTransform(shape, oData)) {
			// Get shape parameters.
			MutableDouble mcx = new MutableDouble(0.0);
			MutableDouble mcy = new MutableDouble(0.0);
			MutableDouble mx = new MutableDouble(0.0);
			MutableDouble my = new MutableDouble(0.0);
			oData.readCoordinates(mcx, mcy, mx, my);
			// Zero extents are replaced by 1000 EMU so the shape never collapses to a point.
			if (0.0 == mcx.getValue()) mcx.setValue(1000.0);
			if (0.0 == mcy.getValue()) mcy.setValue(1000.0);

			// Get shape dimensions in EMU (English Metric Units).
			double x = mx.getValue();
			double y = my.getValue();
			double cx = mcx.getValue();
			double cy = mcy.getValue();

			// Set shape bounds in inches.
			shape.setOrigin(x / 914400.0, y / 914400.0);
			shape.setCorner((x + cx) / 914400.0, (cy + y) / 914400.0);
		}
	}

	/* ========================================================================
	 * Text wrapping
	 */

	/**
	 * Read text wrapping data from an XML element.
	 *
	 * @param oData The XML object wrapper.
	 * @param outWrap The text wrap settings interface (can be null).
	 * @param outFlow The text flow settings interface (can be null).
	 * @param outBehind The behind document flag interface (can be null).
	 */
	public static void readWrapping(ShapeWrapper oData, WrapHolder outWrap, WrapTextSetter outFlow, BoolHolder outBehind)
	{
		// Initialize variables to store results.
		boolean behind = false;
		WrapType wrap = WrapType._wt_none;
		TextWrapSide flow = TextWrapSide._dwtt_none;

		// Check if element is valid.
		if (oData.element != null) {
			// Cell holder for lookups.
			CellHolder lookup = new CellHolder();

			// Check element types.
			if (((PathPattern) oData.element).equalsName("w:drawing")) {
				// Get inner anchor node.
				Element oAnchor = oData.getAnchorElement();
				if (oAnchor != null) {
					// Get behind document flag.
					oAnchor.readAttribute("behindDoc", lookup);
					MutableString current = lookup.detachAsText();
					behind = current.toInt() != 0;
					if (current != null) current.release();

					// Check for text wrapping type.
					Element wrapElement = oAnchor.getChild("wp:wrapTopAndBottom", 0);
					if (wrapElement != null) {
						// A top-and-bottom wrap never reads the wrapText side, so flow stays none,
						// matching the VML branch below.
						wrap = WrapType._wt_above_below;
					} else {
						wrapElement = oAnchor.getChild("wp:wrapSquare", 0);
						if (wrapElement != null) {
							wrap = WrapType._wt_wrap_square;
						} else {
							wrapElement = oAnchor.getChild("wp:wrapTight", 0);
							if (wrapElement != null) {
								wrap = WrapType._wt_wrap_tight;
							} else {
								wrapElement = oAnchor.getChild("wp:wrapThrough", 0);
								if (wrapElement != null) {
									wrap = WrapType._wt_wrap_through;
								}
							}
						}

						// Check for by-side wrapping flag.
						if (wrapElement != null) {
							// Parse text wrapping attribute.
							wrapElement.readAttribute("wrapText", lookup);
							current = lookup.detachAsText();
							flow = parseTextWrapSide(current);
							if (current != null) current.release();
						}
					}
				}
			} else {
				// Get shape element to read position/wrapping data from.
				Element oShape = DrawingXmlUtil.resolveVmlShape(oData);
				if (oShape != null) {
					// Parse positioning style attribute.
					oShape.readAttribute("style", lookup);
					MutableString style = lookup.detachAsText();
					if (style != null) {
						MutableString key = new MutableString("z-index");
						MutableString zOrder = DrawingXmlUtil.findStyleValue(key, style);
						if (zOrder != null && !ArchiveCodec.equalsText(zOrder, "auto")) {
							// Behind is true only for a negative z-index. A missing z-index or
							// "auto" keeps it false.
							behind = zOrder.toInt() < 0;
						}
						if (zOrder != null) zOrder.release();
						if (style != null) style.release();
					}

					// Check text wrapping information.
					Element oWrap = oShape.getChild("w10:wrap", 0);
					if (oWrap != null) {
						// Get anchor type.
						oWrap.readAttribute("type", lookup);
						MutableString current = lookup.detachAsText();
						// Unrecognised type values leave the wrap as none, but the side is still
						// read.
						if (ArchiveCodec.equalsText(current, "square")) {
							wrap = WrapType._wt_wrap_square;
						} else if (ArchiveCodec.equalsText(current, "tight")) {
							wrap = WrapType._wt_wrap_tight;
						} else if (ArchiveCodec.equalsText(current, "through")) {
							wrap = WrapType._wt_wrap_through;
						} else if (ArchiveCodec.equalsText(current, "topAndBottom")) {
							wrap = WrapType._wt_above_below;
						}
						if (current != null) current.release();

						// Get text flow side mode.
						if (wrap != WrapType._wt_above_below) {
							oWrap.readAttribute("side", lookup);
							current = lookup.detachAsText();
							flow = parseTextWrapSide(current);
							if (current != null) current.release();
						}
					}
				}
			}

			if (lookup != null) lookup.release();
		}

		// Save options to flags.
		if (outWrap != null) {
			outWrap.setWrapType(wrap);
		}
		if (outFlow != null) {
			outFlow.setSide(flow);
		}
		if (outBehind != null) {
			outBehind.setValue(behind);
		}
	}

	/**
	 * Reads fill settings from a VML shape element.
	 *
	 * @param rels The XML relations.
	 * @param fill The shape fill.
	 * @param oData The XML object data.
	 * @param shdContext The shading context.
	 */
	public static void applyFill(Section rels, DiagramShape2 fill, ShapeWrapper oData, ShapeSelectionState shdContext)
	{
		// Check if drawing is a valid object.
		if (oData.element != null) {
			// Check element type. Drawing has different rules to evaluate its
			// fill settings.
			if (((PathPattern) oData.element).equalsName("w:drawing")) {
				// DrawingML objects are returned from untouched, so no fill is created for them
				// here.
				return;
			}

			// Check if fill is disabled.
			int nStatus = 0;
			boolean noFill = readNoFill(fill, oData);

			// Check for (automatic) shape fill.
			boolean fillSet = readShapeFill(rels, fill, oData);
			// A status of 1 means the fill is already decided, which suppresses the image and fill
			// color fallbacks below.
			if (fillSet) nStatus = 1;

			// Get shape element to read the fill settings from.
			Element oShape = DrawingXmlUtil.resolveVmlShape(oData);
			if (oShape != null) {
				Fill setter = null;

				// Check element fill attribute.
				MutableString fillColor = oShape.getAttributeValue("fillcolor");
				MutableString filled = oShape.getAttributeValue("filled");

				// Check for explicit fill node.
				Element oFill = oShape.getChild("v:fill", 0);

				// Check fill color attribute.
				if (!noFill) {
					if (fillColor != null || filled != null || oFill != null) {
						setter = fill.ensureFill();
					}

					// Check for fill node to receive fill settings from.
					if (oFill != null) {
						// Read attributes.
						MutableString type = oFill.getAttributeValue("type");
						MutableString color1 = oFill.getAttributeValue("color");
						MutableString color2 = oFill.getAttributeValue("color2");
						MutableString colors = oFill.getAttributeValue("colors");
						MutableString opacity1 = oFill.getAttributeValue("opacity");
						MutableString opacity2 = oFill.getAttributeValue("opacity2");
						MutableString alpha = oFill.getAttributeValue("angle");
						MutableString focus = oFill.getAttributeValue("focus");
						MutableString angle = oFill.getAttributeValue("rotate");
						MutableString pattern = oFill.getAttributeValue("r:id");
						MutableString focusPosition = oFill.getAttributeValue("focusposition");

						int col = 0xffffff00;
						if (null == color1) {
							// The fill element's own color wins over the shape's fill color
							// attribute. If both are missing, parseColor falls back to 0xffffff00.
							col = AttributeUtil.parseColor(fillColor, col);
						} else {
							col = AttributeUtil.parseColor(color1, col);
						}
						int col2 = AttributeUtil.parseColor(color2, 0xffffff00);
						if (ArchiveCodec.equalsText(type, "solid")) {
							// Solid color fill.
							nStatus = 1;
							setter.setType(FillKind._ft_solid);
							setter.setColor(col);
						} else if (ArchiveCodec.equalsText(type, "gradient") || ArchiveCodec.equalsText(type, "gradientRadial")) {
							// Gradient fill.
							if (!fillSet) {
								nStatus = 1;
								setter.setType(FillKind._ft_gradient);
								GradientFill gradient = setter.ensureGradient();

								// Set gradient type and angle.
								double dAngle;
								if (ArchiveCodec.equalsText(type, "gradient")) {
									GradientType spread = GradientType._gs_linear;
									gradient.setSpread(spread);

									// Set angle.
									if (null == alpha) {
										dAngle = -180.0;
									} else {
										dAngle = alpha.toDouble();
									}
									// Reading 1.0 from the focus attribute offsets the negated
									// angle by 90 degrees, and every other value by 270. A missing
									// angle starts from -180.
									if (!ArchiveCodec.isEmptyString(focus) && 1.0 == readMeasure(focus)) {
										dAngle = AngleUtils.offsetDegrees(-dAngle, 90.0, false);
									} else {
										dAngle = AngleUtils.offsetDegrees(-dAngle, 270.0, false);
									}
									gradient.setAngle(dAngle);
								} else {
									GradientType spread = GradientType._gs_radial;
									gradient.setSpread(spread);
									
									// Get fill type element info for
									// additional settings.
									Element oInfo = oFill.getChild("o:fill", 0);
									
									// Use type attribute for additional settings.
									if (oInfo != null) {
										MutableString text = oInfo.getAttributeValue("type");
										if (ArchiveCodec.equalsText(text, "gradientCenter")) {
											// An o:fill type of gradientCenter turns the radial
											// spread into a rectangular one.
											spread = GradientType._gs_rectanguar;
											gradient.setSpread(spread);
										}
										if (text != null) text.release();
									}
								}
								
								// Add gradient colors and check for the colors attribute.
								gradient.addStop(0.0, col);
								gradient.addStop(1.0, col2);
								if (!ArchiveCodec.isEmptyString(colors)) {
									writeSplitText(gradient, colors);
								}
								
								// Check for gradient origin.
								GradientPosition origin = GradientPosition._gdt_lower_right;
								if (!ArchiveCodec.isEmptyString(focusPosition)) {
									double dx = 0.0;
									double dy = 0.0;
									MutableDouble mtx = new MutableDouble(dx);
									MutableDouble mty = new MutableDouble(dy);
									readPathCoordinatePair(focusPosition, mtx, mty);
									dx = mtx.getValue();
									dy = mty.getValue();

									// Select origin by coordinate value.
									if (1.0 == dx && 1.0 == dy) {
										origin = GradientPosition._gdt_upper_left;
									} else if (0.0 == dx && 1.0 == dy) {
										origin = GradientPosition._gdt_upper_right;
									} else if (1.0 == dx && 0.0 == dy) {
										origin = GradientPosition._gdt_lower_left;
									} else if (0.0 == dx && 0.0 == dy) {
										origin = GradientPosition._gdt_lower_right;
									} else if (0.5 == dx && 0.5 == dy) {
										origin = GradientPosition._gdt_centered;
									}
								}
								gradient.setOrigin(origin);
							}
						} else if (ArchiveCodec.equalsText(type, "pattern")) {
							// Pattern fill.
							if (!fillSet) {
								nStatus = 1;
								setter.setType(FillKind._ft_pattern);
								FillTarget2 patternFill = setter.ensurePattern();
								patternFill.setForegroundColor(col);
								patternFill.setBackgroundColor(col2);

								// Check for a pattern image.
								if (!ArchiveCodec.isEmptyString(pattern)) {
									// Add image to the fill.
									SheetObject oImage = new SheetObject();
									applyPictureRelation(oImage, pattern, rels, shdContext);
									patternFill.setPatternImage(oImage);
									if (oImage != null) oImage.release();
								}
							}
						} else {
							// A fill element without a type only counts as solid when the shape
							// has a fill color attribute. Unknown types leave the status at 0 so
							// the image and attribute fallbacks still run.
							if (null == type) {
								// Fill has no type.
								if (null != fillColor) {
									// Consider solid color only.
									nStatus = 1;
									setter.setType(FillKind._ft_solid);
									setter.setColor(col);
								}
							}
						}

						if (type != null) type.release();
						if (color1 != null) color1.release();
						if (color2 != null) color2.release();
						if (colors != null) colors.release();
						if (opacity1 != null) opacity1.release();
						if (opacity2 != null) opacity2.release();
						if (alpha != null) alpha.release();
						if (focus != null) focus.release();
						if (angle != null) angle.release();
						if (pattern != null) pattern.release();
						if (focusPosition != null) focusPosition.release();
					}
				}

				// Check for auto shape BLIP fill.
				if (0 == nStatus) {
					// Check for fill image element.
					Element oImage = oShape.getChild("v:imagedata", 0);
					if (oImage != null) {
						// The status is set as soon as an image element exists, even without a
						// relation id. A bare image element therefore still blocks the fill color
						// fallback below.
						nStatus = 1;

						// Check for the image relation.
						MutableString pattern = oImage.getAttributeValue("r:id");
						if (!ArchiveCodec.isEmptyString(pattern)) {
							// Add image to the fill.
							SheetObject oImageId = new SheetObject();
							applyPictureRelation(oImageId, pattern, rels, shdContext);

							// Register image as fill texture.
							if (null == setter) {
								setter = fill.ensureFill();
							}
							setter.setImageData(oImageId);
							if (oImageId != null) oImageId.release();
							if (pattern != null) pattern.release();

							// Check for the gain and black level preset.
							MutableString gain = oImage.getAttributeValue("gain");
							MutableString blacklevel = oImage.getAttributeValue("blacklevel");
							// Only this exact pair of gain and black level strings turns on the
							// fixed brightness and contrast adjustment. Any other values, or
							// either one missing, leave the picture settings unchanged.
							if (ArchiveCodec.equalsText(gain, "19661f") && ArchiveCodec.equalsText(blacklevel, "22938f")) {
								// Apply the matching picture adjustment.
								BlipFill blip = fill.getBlipFill();
								blip.setEnabled(true);
								blip.setBrightness(0.83);
								blip.setContrast(-0.84);
							}
							if (gain != null) gain.release();
							if (blacklevel != null) blacklevel.release();
						}
					}
				}

				// Check for a fill attribute.
				if (!noFill) {
					// This fallback runs only when nothing above decided the fill. Only the first
					// space-separated token is parsed as the color, and the second token is
					// released unused.
					if (0 == nStatus && null != fillColor) {
						CellHolder fillComponent1 = new CellHolder();
						CellHolder fillComponent2 = new CellHolder();
						ArchiveCodec.splitAtChar(fillColor, ' ', fillComponent1, fillComponent2);
						TextBuilder value1 = (TextBuilder) fillComponent1.takeCell();
						TextBuilder value2 = (TextBuilder) fillComponent2.takeCell();

						// Parse background color using first string.
						int col = AttributeUtil.parseColor(value1, 0xffffff00);

						if (value1 != null) value1.release();
						if (value2 != null) value2.release();

						// Set solid color.
						fill.setSolidColor(col);
					}
				}

				// Check the filled attribute.
				if (!ArchiveCodec.equalsText(filled, "f") && setter != null) {
					FillKind type = setter.getFillType();
					if (FillKind._ft_empty == type) {
						fill.setSolidColor(0xffffffff);
					}
				}

				// Clean up temporary strings.
				if (fillColor != null) fillColor.release();
				if (filled != null) filled.release();
			}
		}
	}

	/* ========================================================================
	 * Group content
	 */

	/**
	 * Reads the group content into a new level state of the holder.
	 *
	 * @param oDrawGroup The group to read.
	 * @param header The holder to receive the new state.
	 */
	public static void setGroupChild(RevisionGroup oDrawGroup, HeaderFooterHolder header)
	{
		// Get document object.
		DocumentEditor2 generator = header.getDocument();
		if (generator != null) {
			ListLevelState headerState;

			// Create the state of the holder.
			header.listState = headerState = new ListLevelState();

			// Convert content.
			readCommentInfo(generator, headerState, oDrawGroup);
		}
	}

	/**
	 * Reads the group content into a new level state of the container.
	 *
	 * @param oDrawGroup The group to read.
	 * @param oFooter The container to receive the new state.
	 */
	public static void setGroupChild(RevisionGroup oDrawGroup, ShapeContainer2 oFooter)
	{
		// Get document object.
		DocumentEditor2 generator = oFooter.getDocument();
		if (generator != null) {
			ListLevelState footerState;

			// Create the state of the container.
			oFooter.bottomBorder = footerState = new ListLevelState();

			// Convert content.
			readCommentInfo(generator, footerState, oDrawGroup);
		}
	}

	/* ========================================================================
	 * Run properties
	 */

	/**
	 * Applies run properties from a formatting record.
	 *
	 * @param oCursor The element cursor to read run properties from.
	 * @param oStyle The style object to write properties to.
	 */
	public static void applyNestedShape(ElementCursor oCursor, CharacterProps oStyle)
	{
		// A null cursor or missing run properties leaves the style unchanged.
		if (oCursor != null) {
			// Get run properties object.
			RunProperties oProperties = oCursor.run.getRunProperties();
			if (oProperties != null) {
				// Set run properties using extracted run property object.
				applyRunProperties(oProperties, oStyle);
			}
		}
	}



  /**
   * Copies only the run properties that are present in src. Each BoolHolder is set by its getter
   * when the property exists, and the matching setter runs only then, so dest keeps its own value
   * for anything the run leaves out.
   */
  public static void applyRunProperties(RunProperties src, CharacterProps dest) {
    MutableString runFontName = src.getFontName();
    boolean minorThemeFont = src.isMinorTheme();
    boolean majorThemeFont = src.isMajorTheme();
    BoolHolder fontSizeOut = new BoolHolder(false);
    double fontSize = src.getFontSize(fontSizeOut);
    BoolHolder boolHolder = new BoolHolder(false);
    boolean boldOut = src.isBold(boolHolder);
    BoolHolder boolHolder2 = new BoolHolder(false);
    boolean italicOut = src.isItalic(boolHolder2);
    BoolHolder boolHolder3 = new BoolHolder(false);
    int underlineType = src.getUnderline(boolHolder3);
    MutableString underlineFillColor = src.getUnderlineColor();
    MutableString textHighlightColor = src.getColor();
    MutableString backgroundColor = src.getHighlight();
    BoolHolder boolHolder4 = new BoolHolder(false);
    int sVertAlign = src.getVertAlign(boolHolder4);
    BoolHolder boolHolder5 = new BoolHolder(false);
    boolean bStrikeOut = src.isStrike(boolHolder5);
    BoolHolder boolHolder6 = new BoolHolder(false);
    boolean bDoubleStrike = src.isDoubleStrike(boolHolder6);
    BoolHolder boolHolder7 = new BoolHolder(false);
    boolean bCaps = src.isCaps(boolHolder7);
    BoolHolder boolHolder8 = new BoolHolder(false);
    boolean bSmallCaps = src.isSmallCaps(boolHolder8);
    BoolHolder boolHolder9 = new BoolHolder(false);
    boolean bHidden = src.isVanish(boolHolder9);
    BoolHolder boolHolder10 = new BoolHolder(false);
    BorderProperties pBorderSpec = src.getBorder(boolHolder10);

    dest.setFont(runFontName);
    dest.setMinorThemeFont(minorThemeFont);
    dest.setMajorThemeFont(majorThemeFont);

    // The size is applied only when it is present. A present size of zero or less is replaced by
    // 11, so dest never receives a non-positive size.
    if (fontSizeOut.getValue()) {
      if (fontSize > 0)
        dest.setFontSize(fontSize, 1);
      else
        dest.setFontSize(11, 1);
    }

    if (boolHolder.getValue())
      dest.setBold(boldOut);
    if (boolHolder2.getValue())
      dest.setItalic(italicOut);
    if (boolHolder3.getValue()) {
      dest.setUnderlineType(AnimationTypes.UnderlineStyle.valueOf(underlineStyleFromCode(underlineType).name()));
      if (underlineFillColor != null)
        dest.setFillColor(AttributeUtil.parseColor(underlineFillColor, 255));
    }
    if (textHighlightColor != null)
      dest.setHighlight(AttributeUtil.parseColor(textHighlightColor, 255));
    // The two color parse calls pass different defaults, 255 and -256, so the defaults are not
    // interchangeable between calls.
    if (backgroundColor != null)
      dest.setSpacingRaw(AttributeUtil.parseColor(backgroundColor, -256));
    else {
      ByteBuf color = new ByteBuf(-256);
      // With no highlight value, shading is tried instead. The color is set only when paintShading
      // reports success; the ByteBuf starts at -256.
      if (src.paintShading(color))
        dest.setSpacingRaw(color.getValue());
    }
    if (boolHolder4.getValue())
      dest.setVerticalAlign(vertAlignFromInt(sVertAlign));
    if (boolHolder5.getValue())
      dest.setStrike(bStrikeOut);
    if (boolHolder6.getValue())
      dest.setStrike(bDoubleStrike ? AnimationTypes.LineStyle._dss_double : AnimationTypes.LineStyle._dss_none);
    if (boolHolder7.getValue())
      dest.setAllCapsFlag(bCaps);
    if (boolHolder8.getValue())
      dest.setSmallCapsFlag(bSmallCaps);
    if (boolHolder9.getValue())
      dest.setVanish(bHidden);
    // A border is built only when the run has a border element. Color and border are released
    // after dest.setBorders has been called.
    if (boolHolder10.getValue()) {
      Border border = new Border(dest);
      border.storeStyle(DrawingXmlUtil.getBorderStyle(pBorderSpec.getValue()));

      ColorValue color = new ColorValue();
      color.setRgb(AttributeUtil.parseColor(pBorderSpec.getColor(), 255));
      border.storeColor(color);
      border.setShadow(pBorderSpec.isShadow());
      border.setSize(pBorderSpec.isFrame(), 0.125);
      border.setSpace(pBorderSpec.getSize(), 1);
      dest.setBorders(border);
      if (color != null)
        color.release();
      if (border != null)
        border.release();
    }

    // These strings are released only after every setter that receives them has run.
    if (runFontName != null)
      runFontName.release();
    if (underlineFillColor != null)
      underlineFillColor.release();
    if (textHighlightColor != null)
      textHighlightColor.release();
    if (backgroundColor != null)
      backgroundColor.release();
  }

  /**
   * Does nothing when the section has no table properties.
   */
  public static void applyTableProperties(NumberingDefinition2 now, TableWriter trgTable) {
    TablePropertiesReader tblProps = now.getTableProperties();
    if (tblProps != null) {
      applyTablePropertiesToWriter(tblProps, trgTable);
    }
  }

  /**
   * Does nothing when the section has no run properties.
   */
  public static void applyRunPropertiesFromParagraph(NumberingDefinition2 now, CharacterProps props) {
    RunProperties runProps = now.getRunProperties();
    if (runProps != null) {
      applyRunProperties(runProps, props);
    }
  }

  /**
   * Converts one tblPr element into dest. The table is either floating, with positions taken from
   * tblpPr, or inline, with positions reset and then derived from jc and tblInd.
   */
  public static void applyTablePropertiesToWriter(TablePropertiesReader src, TableWriter dest) {
    Element borderElem, elem = null;
    elem = src.element;
    MutableString prefix = elem.getPrefix();

    PreferredWidth prefWidth = src.getTableWidth();
    if (prefWidth != null) {
      dest.setPreferredWidth(prefWidth.toPreferredWidth());
    }

    PreferredWidth tableIndent = src.getTableIndent();
    if (tableIndent != null) {
      dest.setIndent(tableIndent.toPreferredWidth());
    }

    TableMarginsReader margins = src.getTableMargins();
    if (margins != null) {
      ElementGroup elementsGroup = new ElementGroup();
      PreferredWidth pHeaderMargin = margins.getHeaderMargin();
      PreferredWidth pRightMargin, pBottommargin, pLeftMargin;
      if (pHeaderMargin != null) {
        elementsGroup.setHeader(pHeaderMargin.toPreferredWidth());
      }

      pRightMargin = margins.getRightMargin();
      if (pRightMargin != null) {
        elementsGroup.setRight(pRightMargin.toPreferredWidth());
      }

      pBottommargin = margins.getBottomMargin();
      if (pBottommargin != null) {
        elementsGroup.setBottom(pBottommargin.toPreferredWidth());
      }

      pLeftMargin = margins.getLeftMargin();
      if (pLeftMargin != null) {
        elementsGroup.setLeft(pLeftMargin.toPreferredWidth());
      }
      dest.setMargins(elementsGroup);
    }

    TableCaptionReader caption = src.getTableCaption();
    if (caption != null) {
      dest.setCaption(caption.getCaptionText());
    }

    // getChild(..., 0) takes the first matching child. A band-size element without w:val yields 1.
    Element tblStyleRowBandSize = elem.getChild(prefix, "tblStyleRowBandSize", 0);
    if (tblStyleRowBandSize != null) {
      dest.setRowBandSize(AttributeUtil.getIntAttribute(tblStyleRowBandSize, "w:val", 1));
    }

    Element tblStyleColBandSize = elem.getChild(prefix, "tblStyleColBandSize", 0);
    if (tblStyleColBandSize != null) {
      dest.setColBandSize(AttributeUtil.getIntAttribute(tblStyleColBandSize, "w:val", 1));
    }

    Element tblStyle = elem.getChild(prefix, "tblStyle", 0);
    if (tblStyle != null) {
      MutableString scheduleProp = tblStyle.getAttributeValue("w:val");
      dest.setStyleId(scheduleProp);

      // The style object is resolved only when dest is owned by a Schedule whose format is a
      // DocumentEditor2. In every other case only the style id is stored.
      BaseValue owner = dest.getOwner();
      if (owner instanceof Schedule) {
        CellFormat3 doc = ((Schedule)owner).getFormat();
        if (doc instanceof DocumentEditor2) {
          StyleEntry2 style = findStyleByName((DocumentEditor2)doc, scheduleProp);
          if (style != null)
            ((StyleOwned)dest).setStyle(style);
        }
      }
      if (scheduleProp != null)
        scheduleProp.release();
    }

    // The layout parser receives null when w:type is missing.
    Element tblLayout = elem.getChild(prefix, "tblLayout", 0);
    if (tblLayout != null) {
      MutableString scheduleProp = tblLayout.getAttributeValue("w:type");
      dest.setLayout(DrawingXmlUtil.parseTextLayout(scheduleProp));
      if (scheduleProp != null)
        scheduleProp.release();
    }

    // The presence of tblpPr alone decides floating. borderElem is reused later for tblBorders, so
    // this reference is valid only until then.
    borderElem = elem.getChild(prefix, "tblpPr", 0);
    dest.setFloating(borderElem != null);

    // A non-floating table gets every positioning field reset to inline defaults: no overlap, zero
    // distances and offsets, paragraph and column anchors, left alignment. No values from an
    // earlier call survive.
    if (!dest.isFloating()) {
      dest.setOverlap(false);
      dest.setLeftDistance(0.0);
      dest.setRightDistance(0.0);
      dest.setTopDistance(0.0);
      dest.setBottomDistance(0.0);
      dest.setVertRelative(VertRelative._dtp_vert_position_paragraph);
      dest.setVertAlign(VertAlign._dtp_vert_position_none);
      dest.setVertOffset(0.0);
      dest.setHorzRelative(HorzRelative._dtp_horz_position_column);
      dest.setHorzAlign(HorzAlign._dtp_horz_position_left);
      dest.setHorzOffset(0.0);

      Element jcElem = elem.getChild(prefix, "jc", 0);
      if (jcElem != null) {
        MutableString scheduleProp = jcElem.getAttributeValue(prefix, "val");
        // Only "right" and "center" change the alignment. Any other jc value, or a missing one,
        // keeps the left default.
        if (ArchiveCodec.equalsText(scheduleProp, "right")) {
          dest.setHorzAlign(HorzAlign._dtp_horz_position_right);
        }
        else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
          dest.setHorzAlign(HorzAlign._dtp_horz_position_center);
        }
        if (scheduleProp != null) {
          scheduleProp.release();
        }
      }

      // tblInd is read only while the table is still left-aligned, so right or center alignment
      // ignores the indent.
      if (dest.getHorzAlign() == HorzAlign._dtp_horz_position_left) {
        jcElem = elem.getChild(prefix, "tblInd", 0);
        if (jcElem != null) {
          // -1 means the attribute is absent. The value is twips narrowed to 16 bits before
          // dividing, so 720 gives 0.5 inch, and values outside -32768..32767 wrap.
          int i = jcElem.getAttributeIndex(prefix, "w");
          // values are in twips, 1440 per inch
          if (i != -1)
            dest.setHorzOffset((short)i / 1440.0);
        }
      }
    }
    else { // table is floating -> properties are set from tblpPr element
      MutableString scheduleProp = borderElem.getAttributeValue(prefix, "tblpXSpec");
      if (ArchiveCodec.equalsText(scheduleProp, "left")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_left);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "right")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_right);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_center);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inside")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_inside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "outside")) {
        dest.setHorzAlign(HorzAlign._dtp_horz_position_outside);
      }
      else  dest.setHorzAlign(HorzAlign._dtp_horz_position_none);

      if (scheduleProp != null)
        scheduleProp.release();

      // The horizontal offset is cleared first and taken from tblpX only when tblpXSpec matched
      // none of the named alignments.
      dest.setHorzOffset(0.0);
      if (dest.getHorzAlign() == HorzAlign._dtp_horz_position_none) {
        int i = borderElem.getAttributeIndex(prefix, "tblpX");
        if (i != -1)
          dest.setHorzOffset((short)i / 1440.0);
      }

      scheduleProp = borderElem.getAttributeValue(prefix, "horzAnchor");
      if (ArchiveCodec.equalsText(scheduleProp, "margin")) {
        dest.setHorzRelative(HorzRelative._dtp_horz_position_margin);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "page")) {
        dest.setHorzRelative(HorzRelative._dtp_horz_position_page);
      }
      else  dest.setHorzRelative(HorzRelative._dtp_horz_position_column);

      if (scheduleProp != null)
        scheduleProp.release();

      scheduleProp = borderElem.getAttributeValue(prefix, "tblpYSpec");
      if (ArchiveCodec.equalsText(scheduleProp, "top")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_top);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "bottom")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_bottom);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "center")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_center);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inside")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_inside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "outside")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_outside);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "inline")) {
        dest.setVertAlign(VertAlign._dtp_vert_position_inline);
      }
      else
        dest.setVertAlign(VertAlign._dtp_vert_position_none);

      if (scheduleProp != null)
        scheduleProp.release();

      // The vertical offset follows the same rule: tblpY counts only when tblpYSpec is missing or
      // unrecognised.
      dest.setVertOffset(0.0);
      if (dest.getVertAlign() == VertAlign._dtp_vert_position_none) {
        int i = borderElem.getAttributeIndex(prefix, "tblpY");
        if (i != -1)
          dest.setVertOffset((short)i / 1440.0);
      }

      scheduleProp = borderElem.getAttributeValue(prefix, "vertAnchor");
      if (ArchiveCodec.equalsText(scheduleProp, "page")) {
        dest.setVertRelative(VertRelative._dtp_vert_position_page);
      }
      else if (ArchiveCodec.equalsText(scheduleProp, "text")) {
        dest.setVertRelative(VertRelative._dtp_vert_position_paragraph);
      }
      else
        dest.setVertRelative(VertRelative._dtp_vert_position_margin);

      if (scheduleProp != null)
        scheduleProp.release();

      // Each text distance is set only when its attribute exists. Because floating tables skip the
      // reset block, absent distances keep whatever dest already held.
      int i = borderElem.getAttributeIndex(prefix, "leftFromText");
      if (i != -1)
        dest.setLeftDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "rightFromText");
      if (i != -1)
        dest.setRightDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "topFromText");
      if (i != -1)
        dest.setTopDistance((short)i / 1440.0);

      i = borderElem.getAttributeIndex(prefix, "bottomFromText");
      if (i != -1)
        dest.setBottomDistance((short)i / 1440.0);

      // A floating table overlaps by default. Only a tblOverlap value of exactly "never" turns
      // overlap off.
      dest.setOverlap(true);
      Element tblOverlap = elem.getChild(prefix, "tblOverlap", 0);
      if (tblOverlap != null) {
        scheduleProp = tblOverlap.getAttributeValue(prefix, "val");
        if (ArchiveCodec.equalsText(scheduleProp, "never")) {
          dest.setOverlap(false);
        }
        if (scheduleProp != null)
          scheduleProp.release();
      }
    }

    // Each of the six sides is parsed and set on its own. A missing side element leaves that side
    // unset on the TwoSlotNode.
    borderElem = elem.getChild(prefix, "tblBorders", 0);
    if (borderElem != null) {
      TwoSlotNode doc = new TwoSlotNode();
      Element subElement = borderElem.getChild(prefix, "top", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setTopBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "left", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setLeftBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "bottom", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setBottomBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "right", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setRightBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "insideH", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setInsideHBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      subElement = borderElem.getChild(prefix, "insideV", 0);
      if (subElement != null) {
        BorderProperties writer = new BorderProperties(prefix, subElement);
        writer.parse();
        Border border = DrawingXmlUtil.buildRun(doc, writer);
        doc.setInsideVBorder(border);
        if (border != null)
          border.release();
        if (writer != null)
          writer.release();
      }

      dest.setBorders(doc);
    }

    // Unlike the other lookups, shading is looked up by the literal name "w:shd" rather than
    // through prefix. Both colors start at -256, marked as inherited, with a clear pattern, until
    // readColorAttributes overwrites them.
    elem = src.element.getChild("w:shd", 0);
    if (elem != null) {
      ByteBuf backgroundColor = new ByteBuf(-256);
      ByteBuf foregroundColor = new ByteBuf(-256);
      BoolHolder bcInherit = new BoolHolder(true);
      BoolHolder fcInherit = new BoolHolder(true);
      ValueListener pattType = new ValueListener(ValueKind._dspt_clear);
      AttributeUtil.readColorAttributes(elem, backgroundColor, foregroundColor, bcInherit, fcInherit, pattType);
      dest.setShading(new CellBorders(backgroundColor.getValue(), foregroundColor.getValue(), bcInherit.getValue(), fcInherit.getValue(), pattType.getValue()));
    }

    // prefix is released last because every getChild call above depends on it.
    if (prefix != null)
      prefix.release();
  }

  /**
   * The settings part is optional; without it the document is left untouched. A flag element
   * without w:val reads as true.
   */
  public static void applyCompatSettings(DocumentEditor2 doc, DocumentEditor editor) {
    XmlDeclaration reader = editor.loadSettingsPart();
    if (reader != null) {
      Element document = reader.getStandaloneAttrs();
      Element element = document.getChild("w:gutterAtTop", 0);
      if (element != null)
        doc.setGutterAtTop(AttributeUtil.readBooleanAttribute(element, "w:val", true));

      element = document.getChild("w:compat", 0);
      if (element != null) {
        // adjustLineHeightInTable is read only inside w:compat.
        document = element.getChild("w:adjustLineHeightInTable", 0);
        if (document != null)
          doc.setAdjustLineHeightInTable(AttributeUtil.readBooleanAttribute(document, "w:val", true));
      }
    }
  }

  /**
   * Handles rPr, pPr, tblPr, trPr and tcPr independently. Any of them may be absent, and those
   * present are added to props in this fixed order.
   */
  public static void applyContainerProperties(DocumentEditor2 doc, DocumentEditor editor, Element parent, ElementCursor2 props) {
    Element element = parent.getChild("w:rPr", 0);
    if (element != null) {
      // A reader is created with null, given its element, and only then initialised. initialize
      // must run after element is assigned.
      RunProperties currentRunProps = new RunProperties(null);
      currentRunProps.parent = element;
      currentRunProps.initialize(false);

      CharacterProps writeProps = new CharacterProps(doc);
      applyRunProperties(currentRunProps, writeProps);
      props.setChild(writeProps);
      if (currentRunProps != null)
        currentRunProps.release();
    }

    element = parent.getChild("w:pPr", 0);
    if (element != null) {
      NumberingDoc currentParaProps = new NumberingDoc(null);
      currentParaProps.parent = element;
      currentParaProps.initialize(false);
      CharacterProperties writeProps = new CharacterProperties(doc);
      applyParagraphProperties(doc, editor, currentParaProps, writeProps);
      props.setContent(writeProps);

      if (currentParaProps != null)
        currentParaProps.release();
    }

    element = parent.getChild("w:tblPr", 0);
    if (element != null) {
      TablePropertiesReader tblPrprops = new TablePropertiesReader(null);
      tblPrprops.element = element;
      tblPrprops.initialize(false);
      TableWriter writeProps = new TableWriter(doc);
      applyTablePropertiesToWriter(tblPrprops, writeProps);
      props.setNext(writeProps);

      if (tblPrprops != null)
        tblPrprops.release();
    }

    element = parent.getChild("w:trPr", 0);
    if (element != null) {
      RowPropertiesReader trPrProps = new RowPropertiesReader(null);
      trPrProps.element = element;
      trPrProps.initialize(false);
      BorderProps trPrProps1 = trPrProps.getTableProps();
      props.setSpan(trPrProps1);

      if (trPrProps != null) {
        trPrProps.release();
      }
    }

    element = parent.getChild("w:tcPr", 0);
    if (element != null) {
      CellPropertiesReader tcPrProps = new CellPropertiesReader(null);
      tcPrProps.element = element;
      tcPrProps.initialize(false);
      ElementBundle tcPrProps1 = tcPrProps.getCellProps();
      props.setElement(tcPrProps1);

      if (tcPrProps != null) {
        tcPrProps.release();
      }
    }
  }



   // Lengths are read in twips (1440 per inch).
   public static void applyParagraphProperties(DocumentEditor2 context, DocumentEditor doc, NumberingDoc pPr, CharacterProperties paragraph) {
      BoolHolder set = new BoolHolder(false);
      short indentLeft = pPr.getLeftIndentTwips(set);
      BoolHolder setSpacingBefore = new BoolHolder(false);
      BoolHolder setSpacingAfter = new BoolHolder(false);
      BoolHolder setAutoSpacingBefore = new BoolHolder(false);
      BoolHolder setAutoSpacingAfter = new BoolHolder(false);
      short spacingBefore = pPr.getSpaceBefore(setSpacingBefore);
      short spacingAfter = pPr.getSpaceAfter(setSpacingAfter);
      short autoSpacingBefore = pPr.getSpaceBeforeLines(setAutoSpacingBefore);
      short autoSpacingAfter = pPr.getSpaceAfterLines(setAutoSpacingAfter);
      BoolHolder setListStyle = new BoolHolder(false);
      CellHolder cellHolder = new CellHolder();
      pPr.readListStyle(setListStyle, cellHolder, doc);
      BoolHolder setLineSpacing = new BoolHolder(false);
      BoolHolder setLineRule = new BoolHolder(false);
      int lineSpacing = pPr.getLineSpacing(setLineSpacing);
      StyleEnums.LineRule lineRule = pPr.getLineRule(setLineRule);
      BoolHolder setCharBold = new BoolHolder(false);
      BoolHolder setCharItalic = new BoolHolder(false);
      BoolHolder setCharStrike = new BoolHolder(false);
      BoolHolder setCharSmallCaps = new BoolHolder(false);
      BoolHolder setCharUnderline = new BoolHolder(false);
      BoolHolder setCharKerning = new BoolHolder(false);
      BoolHolder setCharAllCaps = new BoolHolder(false);
      BoolHolder setCharHidden = new BoolHolder(false);
      boolean charBold = pPr.getBold(setCharBold);
      boolean charItalic = pPr.getItalic(setCharItalic);
      boolean charStrike = pPr.getStrike(setCharStrike);
      boolean charSmallCaps = pPr.getSmallCaps(setCharSmallCaps);
      boolean charUnderline = pPr.getUnderline(setCharUnderline);
      boolean charKerning = pPr.getKerning(setCharKerning);
      boolean charAllCaps = pPr.getAllCaps(setCharAllCaps);
      boolean charHidden = pPr.getHidden(setCharHidden);
      CellHolder borderTopValue = new CellHolder();
      CellHolder borderBottomValue = new CellHolder();
      CellHolder borderInsideHValue = new CellHolder();
      CellHolder borderInsideVValue = new CellHolder();
      CellHolder borderLeftValue = new CellHolder();
      CellHolder borderRightValue = new CellHolder();
      boolean hasBorderInfo = pPr.readBorders(borderTopValue, borderBottomValue, borderInsideHValue, borderInsideVValue, borderLeftValue, borderRightValue);
      // These starting values stand for anything readBorder leaves unwritten.
      ByteBuf borderColor = new ByteBuf(-256);
      ByteBuf borderShadowColor = new ByteBuf(-256);
      BoolHolder cellShading = new BoolHolder(true);
      BoolHolder shadow = new BoolHolder(true);
      ValueListener borderStyle = new ValueListener(AnimationTypes.ValueKind._dspt_clear);
      boolean hasBorderInfo2 = pPr.readBorder(borderColor, borderShadowColor, cellShading, shadow, borderStyle);
      Element tabsValue = pPr.getRoot();
      MutableString alignValue = pPr.getAlignmentText();
      if (set.isSet()) {
         // A left indent of 720 twips becomes 0.5.
         paragraph.setMargin((double)indentLeft / (double)1440.0F);
      }

      // The spacing object is created only when at least one of the four values was read, so a
      // paragraph without spacing gets none.
      if (setSpacingBefore.isSet() || setSpacingAfter.isSet() || setAutoSpacingBefore.isSet() || setAutoSpacingAfter.isSet()) {
         ParagraphSpacing indentation = paragraph.ensureIndentation();
         if (setSpacingBefore.isSet()) {
            // Each spacing value is divided by 1440 like the indent, so 360 becomes 0.25.
            indentation.setSpaceBeforePoints((double)spacingBefore / (double)1440.0F);
         }

         if (setSpacingAfter.isSet()) {
            indentation.setSpaceAfterPoints((double)spacingAfter / (double)1440.0F);
         }

         if (setAutoSpacingBefore.isSet()) {
            indentation.setSpaceBeforeLines((double)autoSpacingBefore / (double)1440.0F);
         }

         if (setAutoSpacingAfter.isSet()) {
            indentation.setSpaceAfterLines((double)autoSpacingAfter / (double)1440.0F);
         }
      }

      if (setListStyle.isSet()) {
         ListFormat list = (ListFormat)paragraph.ensureNumbering();
         MutableString listStyleName = cellHolder.getAsText();
         // A non-empty name detaches the list and links it to the first numbering whose format
         // value equals the name. With no match the levels stay as they were, and the outline
         // level is reset to 0 either way.
         if (!ArchiveCodec.isEmptyString(listStyleName)) {
            list.setDetached(true);
            ArrayValue numberings = context.getNumberings();
            int count = ArchiveCodec.countItems(numberings);

            for(int i = 0; i < count; ++i) {
               ListLevels listLevels = (ListLevels)ArchiveCodec.itemAt2(numberings, i);
               if (ArchiveCodec.isEqualValue(listLevels.getFormat().styleLinkId, listStyleName)) {
                  list.setLevels(listLevels, true);
                  break;
               }
            }

            paragraph.setOutlineLevel(0);
         } else {
            // An empty name keeps the list attached.
            list.setDetached(false);
         }
      }

      // The holder is created for every call, so it is released whether or not a list style was
      // read.
      if (cellHolder != null) {
         cellHolder.release();
      }

      // Line spacing is applied only when both the value and its rule were read; any other rule
      // leaves the spacing object created but untouched.
      if (setLineSpacing.isSet() && setLineRule.isSet()) {
         ParaSpacing lineSpacingRef = paragraph.ensureLineSpacing();
         switch (lineRule) {
            case _dlrt_exact:
               // Exact and at-least values are in twentieths of a point, so 240 becomes 12.0; the
               // boolean is true for exact and false for at-least.
               lineSpacingRef.setLineSpacing((double)lineSpacing / 20.0, true);
               break;
            case _dlrt_atleast:
               lineSpacingRef.setLineSpacing((double)lineSpacing / 20.0, false);
               break;
            case _dlrt_auto:
               // Auto spacing is counted in 240ths of a line: 360 gives a multiple of 1.5, and 240
               // gives single spacing.
               lineSpacingRef.setValues((double)1.0F * (double)lineSpacing / (double)240.0F, (double)0.0F);
               break;
            default:
               break;
         }
      }

      if (setCharBold.isSet()) {
         paragraph.setBold(charBold);
      }

      if (setCharItalic.isSet()) {
         paragraph.setItalic(charItalic);
      }

      if (setCharStrike.isSet()) {
         paragraph.setStrike(charStrike);
      }

      if (setCharSmallCaps.isSet()) {
         paragraph.setSmallCaps(charSmallCaps);
      }

      if (setCharUnderline.isSet()) {
         paragraph.setUnderline(charUnderline);
      }

      if (setCharKerning.isSet()) {
         paragraph.setKerning(charKerning);
      }

      if (setCharAllCaps.isSet()) {
         paragraph.setAllCaps(charAllCaps);
      }

      if (setCharHidden.isSet()) {
         paragraph.setHidden(charHidden);
      }

      if (hasBorderInfo) {
         BorderProperties top = (BorderProperties)borderTopValue.getCell();
         BorderProperties bottom = (BorderProperties)borderBottomValue.getCell();
         BorderProperties insideH = (BorderProperties)borderInsideHValue.getCell();
         BorderProperties insideV = (BorderProperties)borderInsideVValue.getCell();
         BorderProperties left = (BorderProperties)borderLeftValue.getCell();
         BorderProperties right = (BorderProperties)borderRightValue.getCell();
         // readBorders may report border data while every side is empty; the frame is created only
         // when at least one side exists.
         if (top != null || bottom != null || insideH != null || insideV != null || left != null || right != null) {
            DualChildNode props = paragraph.ensureFrame();
            if (top != null) {
               Border topBorder = DrawingXmlUtil.buildRun(props, top);
               // The new Border and its source properties are released only after the setter has
               // been called, and the same order repeats for every side below.
               props.setTopLeft(topBorder);
               if (topBorder != null) {
                  topBorder.release();
               }

               if (top != null) {
                  top.release();
               }
            }

            if (bottom != null) {
               Border bottomBorder = DrawingXmlUtil.buildRun(props, bottom);
               props.setBottomLeft(bottomBorder);
               if (bottomBorder != null) {
                  bottomBorder.release();
               }

               if (bottom != null) {
                  bottom.release();
               }
            }

            if (insideH != null) {
               Border insideHBorder = DrawingXmlUtil.buildRun(props, insideH);
               props.setTopRight(insideHBorder);
               if (insideHBorder != null) {
                  insideHBorder.release();
               }

               if (insideH != null) {
                  insideH.release();
               }
            }

            if (insideV != null) {
               Border insideVBorder = DrawingXmlUtil.buildRun(props, insideV);
               props.setBottomRight(insideVBorder);
               if (insideVBorder != null) {
                  insideVBorder.release();
               }

               if (insideV != null) {
                  insideV.release();
               }
            }

            if (left != null) {
               Border leftBorder = DrawingXmlUtil.buildRun(props, left);
               props.setLeft(leftBorder);
               if (leftBorder != null) {
                  leftBorder.release();
               }

               if (left != null) {
                  left.release();
               }
            }

            if (right != null) {
               Border rightBorder = DrawingXmlUtil.buildRun(props, right);
               props.setRight(rightBorder);
               if (rightBorder != null) {
                  rightBorder.release();
               }

               if (right != null) {
                  right.release();
               }
            }
         }
      }

      // All six holders are released whether or not any border was applied.
      if (borderTopValue != null) {
         borderTopValue.release();
      }

      if (borderBottomValue != null) {
         borderBottomValue.release();
      }

      if (borderInsideHValue != null) {
         borderInsideHValue.release();
      }

      if (borderInsideVValue != null) {
         borderInsideVValue.release();
      }

      if (borderLeftValue != null) {
         borderLeftValue.release();
      }

      if (borderRightValue != null) {
         borderRightValue.release();
      }

      // Built only when readBorder reports data; otherwise the starting values above go unused.
      if (hasBorderInfo2) {
         paragraph.setBorderInfo(new CellBorders(borderColor.getValue(), borderShadowColor.getValue(), cellShading.isSet(), shadow.isSet(), borderStyle.getValue()));
      }

      if (tabsValue != null) {
         NumericSeries2 tabsList = paragraph.ensureBorders();
         MutableString pos = tabsValue.getTextValue();
         CellHolder attr = new CellHolder();
         int count = ArchiveCodec.countItems((ArrayValue)tabsValue.children);

         for(int i = 0; i < count; ++i) {
            // Each child is read as a tab stop from its val, pos and leader attributes, reusing
            // one holder that is detached after each read.
            Element tab = (Element)ArchiveCodec.itemAt2(tabsValue.children, i);
            tab.readAttribute(pos, "val", attr);
            MutableString valueValue = attr.detachAsText();
            tab.readAttribute(pos, "pos", attr);
            MutableString posValue = attr.detachAsText();
            tab.readAttribute(pos, "leader", attr);
            MutableString leaderValue = attr.detachAsText();
            // The position is cut to a short before scaling, so 1440 becomes 1.0 and values
            // outside the short range wrap.
            short posInt = (short)posValue.toInt();
            double posDouble = (double)posInt / (double)1440.0F;
            // An unrecognised val keeps left alignment, and an unknown or absent leader keeps
            // none.
            TextEnums.TabStopType align2 = TextEnums.TabStopType._tst_left;
            TextEnums.TabLeaderType leader = TextEnums.TabLeaderType._tslt_none;
            boolean del = false;
            if (ArchiveCodec.equalsText(valueValue, "left")) {
               align2 = TextEnums.TabStopType._tst_left;
            } else if (ArchiveCodec.equalsText(valueValue, "center")) {
               align2 = TextEnums.TabStopType._tst_center;
            } else if (ArchiveCodec.equalsText(valueValue, "right")) {
               align2 = TextEnums.TabStopType._tst_right;
            } else if (ArchiveCodec.equalsText(valueValue, "decimal")) {
               align2 = TextEnums.TabStopType._tst_decimal;
            } else if (ArchiveCodec.equalsText(valueValue, "bar")) {
               align2 = TextEnums.TabStopType._tst_bar;
            } else if (ArchiveCodec.equalsText(valueValue, "clear")) {
               del = true;
            }

            if (leaderValue != null) {
               if (ArchiveCodec.equalsText(leaderValue, "dot")) {
                  leader = TextEnums.TabLeaderType._tslt_dots;
               } else if (ArchiveCodec.equalsText(leaderValue, "hyphen")) {
                  leader = TextEnums.TabLeaderType._tslt_dashes;
               } else if (ArchiveCodec.equalsText(leaderValue, "underscore")) {
                  leader = TextEnums.TabLeaderType._tslt_line;
               }
            }

            if (valueValue != null) {
               valueValue.release();
            }

            if (posValue != null) {
               posValue.release();
            }

            if (leaderValue != null) {
               leaderValue.release();
            }

            // A clear entry is passed with its position alone, without alignment or leader.
            if (del) {
               tabsList.addValue(posDouble);
            } else {
               tabsList.addValue(posDouble, align2, leader);
            }
         }

         if (attr != null) {
            attr.release();
         }

         // pos is shared by every attribute read in the loop and is released only after it.
         if (pos != null) {
            pos.release();
         }
      }

      if (alignValue != null) {
         TextEnums.ParagraphAlignmentType alignType = parseTextAlignment(alignValue);
         paragraph.setAlignment(alignType);
      }

      FrameProperties frame = pPr.getFrame();
      if (frame != null) {
         FrameInfo frameInfo = new FrameInfo();
         frameInfo.setAnchorLock(frame.isAnchorLock());
         frameInfo.setDropCap(parseDropCapType(frame.getDropCap()));
         // All frame lengths are twips divided by 1440, like the paragraph values above.
         frameInfo.setHeight((double)frame.getHeight() / (double)1440.0F);
         frameInfo.setHorizontalAnchor(parseHorzPositionRelativeTo(frame.getHorizontalAnchor()));
         frameInfo.setHeightRule(parseHeightRule(frame.getHeightRule()));
         frameInfo.setHorizontalSpace((double)frame.getHorizontalSpace() / (double)1440.0F);
         frameInfo.setLines(frame.getLines());
         frameInfo.setVerticalAnchor(parseVertPositionRelativeTo(frame.getVerticalAnchor()));
         frameInfo.setVerticalSpace((double)frame.getVerticalSpace() / (double)1440.0F);
         // width starts at 0, so a frame that writes no width gets 0.0; the return value of
         // writeWidth becomes the drop width (1.0 when the frame has a width, else 0.0).
         ShortHolder width = new ShortHolder((short)0);
         frameInfo.setDropWidth(frame.writeWidth(width) ? 1.0 : 0.0);
         frameInfo.setWidth((double)width.getValue() / (double)1440.0F);
         frameInfo.setWrap(parseWrapType(frame.getWrap()));
         frameInfo.setXPosition((double)frame.getXPosition() / (double)1440.0F);
         frameInfo.setXAlignment(parseHorzPositionAlign(frame.getXAlignment()));
         frameInfo.setYPosition((double)frame.getYPosition() / (double)1440.0F);
         frameInfo.setYAlignment(parseVertPositionAlign(frame.getYAlignment()));
         paragraph.setFrameInfo(frameInfo);
      }

   }

   /**
    * A style with no numbering part leaves the paragraph unchanged.
    */
   public static void applyParagraphStyle(DocumentEditor2 context, DocumentEditor doc, NumberingDefinition2 styleProps, CharacterProperties paragraph) {
      NumberingDoc pPr = styleProps.getNumbering();
      if (pPr != null) {
         applyParagraphProperties(context, doc, pPr, paragraph);
      }

   }

   /**
    * Only children matching tblStylePr are used, and their type attribute selects one of twelve
    * conditional formats. An unknown type creates nothing and its properties are skipped; a
    * repeated type calls the same setter again.
    */
   public static void applyTableStyles(DocumentEditor2 context, DocumentEditor doc, NumberingDefinition2 section, FrameProps frame) {
      Element root = section.element;
      MutableString type = root.getTextValue();
      NodeList tblStylePrList = root.getChildren();
      CellHolder value = new CellHolder();
      int count = ArchiveCodec.countItems((ArrayValue)tblStylePrList);

      for(int i = 0; i < count; ++i) {
         Element tblStylePr = (Element)ArchiveCodec.itemAt2(tblStylePrList, i);
         if (((PathPattern)tblStylePr).matchesPath(type, "tblStylePr")) {
            ElementCursor2 prop = null;
            // One holder is reused for every child and released once after the loop.
            tblStylePr.readAttribute(type, "type", value);
            MutableString typeValue = value.detachAsText();
            if (ArchiveCodec.equalsText(typeValue, "band1Horz")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_odd_h_band);
               frame.setOddHorzBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band1Vert")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_odd_v_band);
               frame.setOddVertBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band2Horz")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_even_h_band);
               frame.setEvenHorzBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "band2Vert")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_even_v_band);
               frame.setEvenVertBand(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "firstCol")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_col);
               frame.setFirstCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "firstRow")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row);
               frame.setFirstRow(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "lastCol")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_col);
               frame.setLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "lastRow")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row);
               frame.setLastRow(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "neCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row_last_col);
               frame.setFirstRowLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "nwCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_first_row_first_col);
               frame.setFirstRowFirstCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "seCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row_last_col);
               frame.setLastRowLastCol(prop);
            } else if (ArchiveCodec.equalsText(typeValue, "swCell")) {
               prop = new ElementCursor2(ParagraphStyles.TableCellFormat._dtcf_last_row_first_col);
               frame.setLastRowFirstCol(prop);
            }

            if (prop != null) {
               applyContainerProperties(context, doc, tblStylePr, prop);
            }

            if (typeValue != null) {
               typeValue.release();
            }
         }
      }

      if (value != null) {
         value.release();
      }

      if (type != null) {
         type.release();
      }

   }

   public static void applyTableCellProperties(DocumentEditor2 context, DocumentEditor doc, NumberingDefinition2 style, StyleEntry2 tableProps) {
      applyTableProperties(style, tableProps.getTableProps());
      // The frame props are handed to tableProps before applyTableStyles fills that same object.
      FrameProps frameProps = new FrameProps();
      tableProps.setFrameProps(frameProps);
      applyTableStyles(context, doc, style, frameProps);
      Element style0 = style.element;
      // Only the first w:trPr child is read, and the reader gets its element before read is
      // called.
      Element trPrNode = style0.getChild("w:trPr", 0);
      if (trPrNode != null) {
         RowPropertiesReader reader = new RowPropertiesReader((Element)null);
         reader.element = trPrNode;
         reader.read(false);
         tableProps.setBorderProps(reader.getTableProps());
         if (reader != null) {
            reader.release();
         }
      }

      // Only the first w:tcPr child is read, set on the reader before read as with the row
      // properties.
      Element tcPrNode = style0.getChild("w:tcPr", 0);
      if (tcPrNode != null) {
         CellPropertiesReader reader = new CellPropertiesReader((Element)null);
         reader.element = tcPrNode;
         reader.read(false);
         tableProps.setShadingProps(reader.getCellProps());
         if (reader != null) {
            reader.release();
         }
      }

   }

   /**
    * The order is fixed: document defaults and section properties come first, and styles are
    * imported last.
    */
   public static void applyAllProperties(DocumentEditor2 context, DocumentEditor doc, ShapeSelectionState selection) {
      applyCompatSettings(context, doc);
      applySectionProps(context, doc);
      applyPadding(context, doc, selection);
      importEvenOddHeaders(context, doc, selection);
      importTrackRevisions(context, doc, selection);
      importNumberingDefinitions(context, doc, selection);
      importStyles(context, doc);
   }

   public static void applyChildRuns(DocumentEditor2 context, DocumentEditor doc, Document2 root, NodeList commentMarkers, NodeList comments) {
      int count = root.getChildCount();

      for(int i = 0; i < count; ++i) {
         // Every child must be a Paragraph2 or the cast throws; only DataCell and Schedule
         // children are processed, and the rest are skipped.
         Paragraph2 child = (Paragraph2)root.getChildAt(i);
         if (child instanceof DataCell) {
            applyParagraphRuns(context, doc, (DataCell)child, commentMarkers, comments);
         } else if (child instanceof Schedule) {
            attachCommentsInBlocks(context, doc, (Schedule)child, commentMarkers, comments);
         }
      }

   }

   public static void applyParagraphRuns(DocumentEditor2 context, DocumentEditor doc, DataCell paragraph, NodeList commentMarkers, NodeList comments) {
      int offsetBase = paragraph.getStartOffset();
      Paragraph paraNode = (Paragraph)paragraph.style;
      int count = paraNode.getChildCount();
      int offsetInLine = 0;

      for(int j = 0; j < count; ++j) {
         ContentNode childNode = paraNode.getChild(j);
         if (childNode instanceof OffsetMarker) {
            // A hidden marker opens a new comment and records it, while a visible marker only
            // completes a comment recorded earlier in these lists, so the hidden one has to be met
            // first.
            if (!((OffsetMarker)childNode).hidden) {
               int k = ArchiveCodec.countItems((ArrayValue)commentMarkers);

               // Pair this marker with the comment opened by the marker of the same id.
               for(int i = 0; i < k; ++i) {
                  OffsetMarker marker = (OffsetMarker)ArchiveCodec.itemAt2(commentMarkers, i);
                  // Matching is on the offset field, and the first recorded marker with that value
                  // wins; a visible marker with no recorded partner changes nothing.
                  if (((OffsetMarker)childNode).offset == marker.offset) {
                     // commentMarkers and comments are parallel lists, so index i of one belongs
                     // to index i of the other; the two appends below keep them in step, and
                     // appending to only one would pair markers with the wrong comment.
                     Comment2 range = (Comment2)ArchiveCodec.itemAt2(comments, i);
                     range.endCursor = context.getCursorAt(offsetBase + offsetInLine);
                     range.startMarker = (OffsetMarker)childNode;
                     break;
                  }
               }
            } else {
               TextCursor pos = context.getCursorAt(offsetBase + offsetInLine);
               Comment2 comment = new Comment2(context, pos);
               comment.endMarker = (OffsetMarker)childNode;
               loadComment(context, doc, comment, ((OffsetMarker)childNode).offset);
               context.editor.addComment(comment);
               // These two appends have to stay together to keep both lists index-aligned.
               ArchiveCodec.appendItem(commentMarkers, childNode, true);
               ArchiveCodec.appendItem(comments, comment, true);
               // The cursor given to the new comment is released only after the comment has been
               // attached.
               if (pos != null) {
                  pos.release();
               }
            }
         } else if (childNode instanceof Run) {
            attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)childNode, offsetBase + offsetInLine);
         } else if (childNode instanceof RevisionGroup) {
            // The tracked change (w:ins / w:del) goes into the model's revision list, over the
            // group's text.
            TextCursor revisionStart = context.getCursorAt(offsetBase + offsetInLine);
            TextRevision revision = new TextRevision(context, revisionStart);
            revision.deleted = ((RevisionGroup)childNode).deleted;
            revision.endCursor = context.getCursorAt(offsetBase + offsetInLine + childNode.length());
            MutableString revisionAuthor = ((RevisionGroup)childNode).getAuthor();
            revision.author = context.registerAuthor(revisionAuthor);
            if (revisionAuthor != null) {
               revisionAuthor.release();
            }
            CellHolder revisionDate = new CellHolder();
            ((RevisionGroup)childNode).element.readAttribute("w:date", revisionDate);
            MutableString revisionDateText = revisionDate.detachAsText();
            if (revisionDateText != null) {
               revision.date = AttributeUtil.parseDateTime(revisionDateText);
               revisionDateText.release();
            }
            revisionDate.release();
            context.editor.addRevision(revision);
            revision.release();
            if (revisionStart != null) {
               revisionStart.release();
            }
            // All runs inside a revision group get the group's starting offset; the position is
            // not advanced per run within the group.
            NodeList runsNodeList = ((RevisionGroup)childNode).children;

            // The count is read again on every pass, so items added to the group during the loop
            // are visited too.
            for(int i = 0; i < ArchiveCodec.countItems((ArrayValue)runsNodeList); ++i) {
               ContentNode node = (ContentNode)ArchiveCodec.itemAt((ArrayValue)runsNodeList, i);
               if (node instanceof Run) {
                  attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)node, offsetBase + offsetInLine);
               } else if (node instanceof RevisionGroup) {
                  applyNestedRuns(context, doc, paragraph, commentMarkers, comments, (RevisionGroup)node, offsetBase + offsetInLine);
               }
            }
         }

         // Every child, markers included, moves the offset on by its own length; with lengths 3, 0
         // and 5 the third child starts at offsetBase + 3.
         offsetInLine += childNode.length();
      }

   }

   /**
    * Walks a revision group depth first, and every run at any depth gets the same offsetBase
    * passed in by the caller.
    */
   public static void applyNestedRuns(DocumentEditor2 context, DocumentEditor doc, DataCell paragraph, NodeList commentMarkers, NodeList comments, RevisionGroup root, int offsetBase) {
      NodeList childList = root.children;

      for(int i = 0; i < ArchiveCodec.countItems((ArrayValue)childList); ++i) {
         ContentNode node = (ContentNode)ArchiveCodec.itemAt((ArrayValue)childList, i);
         if (node instanceof Run) {
            attachCommentRangeMarkers(context, doc, paragraph, commentMarkers, comments, (Run)node, offsetBase);
         } else if (node instanceof RevisionGroup) {
            applyNestedRuns(context, doc, paragraph, commentMarkers, comments, (RevisionGroup)node, offsetBase);
         }
      }

   }


	
	public static void addTextBoxShape(TextParagraph paragraph, DocumentEditor pptx, Element spPr, Element txBody, 
			Element style, Element xfrm, double slideWidth, double slideHeight) {
		DocumentBodyNode body = new DocumentBodyNode(pptx);
		// The scope flag is forced on only for the duration of addShape and then restored to its
		// previous value, so callers with an active scope keep it.
		boolean scopeWasActive = paragraph.setFlag(true);
		convertTextBoxParagraphs(pptx, body, paragraph.getElementAt(0), spPr, spPr.findChild("a:lstStyle", 0), null,
				style, xfrm, slideWidth);
		paragraph.setFlag(scopeWasActive);
		if (body != null)
			body.release();
	}
	
	public static void applyShapePositioning(DrawingProps defaults, ShapeWrapper shape, ShapeSelectionState state) {
		MutableDouble left = new MutableDouble(0.0), top = new MutableDouble(0.0);
		// The setters start at the invalid values so that anything readPosition does not set
		// reaches the defaults as invalid rather than as a guessed value.
		DrawingLayout.HorizontalAlignSetter xCoordSetter = new DrawingLayout.HorizontalAlignSetter(
				DrawingLayout.HorizontalAlign._dha_invalid);
		DrawingLayout.VerticalAlignSetter yCoordSetter = new DrawingLayout.VerticalAlignSetter(
				DrawingLayout.VerticalAlign._dva_invalid);
		DrawingLayout.HorizontalRelativeSetter widthSetter = new DrawingLayout.HorizontalRelativeSetter(
				DrawingLayout.HorizontalRelativeFrom._dhrt_invalid);
		DrawingLayout.VerticalRelativeSetter heightSetter = new DrawingLayout.VerticalRelativeSetter(
				DrawingLayout.VerticalRelativeFrom._dvrt_invalid);
		shape.applyPathCoords(left, top, xCoordSetter, yCoordSetter, widthSetter, heightSetter);
		defaults.setLeft(left.get());
		defaults.setTop(top.get());
		defaults.setHorizontalAlign(xCoordSetter.get());
		defaults.setVerticalAlign(yCoordSetter.get());
		defaults.setHorizontalRelTo(widthSetter.get());
		defaults.setVerticalRelTo(heightSetter.get());
		MutableDouble width = new MutableDouble(0.0), height = new MutableDouble(0.0);
		DrawingLayout.WidthTypeSetter pointXSetter = new DrawingLayout.WidthTypeSetter(DrawingLayout.WidthType._dwt_absolute);
		DrawingLayout.HeightTypeSetter pointYSetter = new DrawingLayout.HeightTypeSetter(DrawingLayout.HeightType._dht_absolute);
		// New setters are created for the size pass so that relative-to values read for the
		// position cannot carry over into the size.
		widthSetter = new DrawingLayout.HorizontalRelativeSetter(DrawingLayout.HorizontalRelativeFrom._dhrt_invalid);
		heightSetter = new DrawingLayout.VerticalRelativeSetter(DrawingLayout.VerticalRelativeFrom._dvrt_invalid);
		shape.applyPathCoordsAlt(width, height, pointXSetter, pointYSetter, widthSetter, heightSetter);
		defaults.setWidth(width.get());
		defaults.setHeight(height.get());
		defaults.setWidthType(pointXSetter.get());
		defaults.setHeightType(pointYSetter.get());
		defaults.setWidthRelTo(widthSetter.get());
		defaults.setHeightRelTo(heightSetter.get());
		// Wrapping defaults to none, with no text wrap and anchor-only off, when the shape does
		// not specify it.
		ShapeEnums.WrapHolder wrapHolder = new ShapeEnums.WrapHolder(ShapeEnums.WrapType._wt_none);
		DrawingLayout.WrapTextSetter wrapTextSetter = new DrawingLayout.WrapTextSetter(
				DrawingLayout.TextWrapSide._dwtt_none);
		BoolHolder wrapAnchorOnly = new BoolHolder(false);
		readWrapping(shape, wrapHolder, wrapTextSetter, wrapAnchorOnly);
		defaults.setWrapType(wrapHolder.get());
		defaults.setWrapText(wrapTextSetter.get());
		defaults.setWrapAnchorOnly(wrapAnchorOnly.get());
	}

	public static void applyTextStyle(Fill fk, TextBodyProperties body, MarginItem box, ShapeWrapper shape, 
			Element shapetype, ShapeSelectionState state) {
		// Without a fill holder this default is kept as the text colour. With a non-solid fill,
		// only its low byte is replaced by the opacity. For example, a solid 0x11223344 at opacity
		// 0.5 becomes 0x1122337f.
		int color = 255;
		if (fk != null) {
			if (fk.getFillType() == TextEnums.FillKind._ft_solid)
				color = fk.getColor();
			// The fill is used up here: the shape's own fill becomes empty at full opacity, and
			// its colour and opacity move to the text.
			fk.setType(TextEnums.FillKind._ft_empty);
			// keep the three colour bytes and put the fill opacity into the low byte as alpha
			color = ((color >>> 24 & 0xff) << 24) | ((color >>> 16 & 0xff) << 16) | ((color >>> 8 & 0xff) << 8)
					| ((int) (fk.getOpacity() * 255.0) & 0xff);
			fk.setOpacity(1.0);
		}
		MutableString text = shapetype.getAttribute("string");
		if (!ArchiveCodec.isEmpty(text)) {
			TextRun2 firstRun = box
							.getParagraph().getSection(0)
					.insertChild(Integer.MAX_VALUE, false)
					.newLineAt(Integer.MAX_VALUE);
			((TextRunBase) firstRun).setText(text);
			CharacterProps charProps = new CharacterProps();
			charProps.setColor(color);
			
			MutableString styleAttr = shapetype.getAttribute("style");
			if (!ArchiveCodec.isEmpty(styleAttr)) {
				NodeList tokens = ArchiveCodec.newList();
				ArchiveCodec.split(styleAttr, ';', tokens);
				int numTokens = ArchiveCodec.size((ArrayValue) tokens);
				for (int iToken = 0; iToken < numTokens; iToken++) {
					MutableString prop = (MutableString) ArchiveCodec.get(tokens, iToken);
					int colon = ArchiveCodec.indexOfChar(prop, ':');
					if (colon == -1)
						continue;
					// The split uses the first colon only, so a value may itself contain colons.
					MutableString key = prop.head(colon);
					prop = prop.tail(colon + 1);
					if (ArchiveCodec.isEmpty(key) || ArchiveCodec.isEmpty(prop))
						continue;
					if (ArchiveCodec.textEquals(key, "font-family")) {
						int length = ArchiveCodec.textLength(prop);
						// drop the quotes around a quoted family name
						if ((ArchiveCodec.charAt(prop, 0) == '"') &&
								(ArchiveCodec.charAt(prop, length - 1) == '"'))
							prop = prop.slice(new Range(1, length - 2));
						charProps.setFont(prop);
					} else if (ArchiveCodec.textEquals(key, "font-size")) {
						double size;
						size = AttributeUtil.toPointsValue(prop);
						// A parsed font-size of exactly 1.0 is not applied as a size; it switches
						// the body to resize-text auto fit instead.
						if (size == 1.0)
							body.setAutoFitType(com.valroro.datetime.Constants.AutoFitType._tat_resize_text);
						else charProps.setFontSize(size, 1.0);
					} else if (ArchiveCodec.textEquals(key, "font-weight") && ArchiveCodec
							.textEquals(prop, "bold"))
						charProps.setBold(true);
					else if (ArchiveCodec.textEquals(key, "font-style") && ArchiveCodec.textEquals(prop, "italic"))
						charProps.setItalic(true);
				}

				ArchiveCodec.clear(tokens);
				if (tokens != null)
					tokens.release();
			}
			if (styleAttr != null)
				styleAttr.release();
			firstRun.attachStyle(charProps);
			// The anchor is centred only when the shape carries text.
			box.setTextAnchor(ShapeStyles.TextAnchor._etat_middle_centered);
		}
		if (text != null)
			text.release();
	}
	
	public static void buildRectangleShape(NumberedField field, ElementCursor cursor, 
			ShapeSelectionState state) {
		field.drawing = new DrawingProps(field);
		ShapeWrapper shape = cursor.shape;
		applyShapePositioning(field.drawing, shape, state);
		PictureShape2 picture = new PictureShape2(field.drawing, new MutableString("rect"));
		field.drawing.setShape(picture);
		// the picture's size in twips and its bounds in inches, read as applyShapeFrame reads an inline one's
		ByteBuf width = new ByteBuf(0), height = new ByteBuf(0);
		shape.readSize(width, height);
		picture.picture.left = DrawingXmlUtil.emuToTwips(width.get());
		picture.picture.top = DrawingXmlUtil.emuToTwips(height.get());
		picture.setBounds(0.0, 0.0, picture.picture.left / 1440.0, picture.picture.top / 1440.0);
		setZOrder(shape, field);
		applyShapeEffects(picture, shape);
		ByteBuf fillAlpha = new ByteBuf(255);
		MutableDouble strokeWidth = new MutableDouble(0.0);
		StrokeStyle strokeStyle = new StrokeStyle(ShapeStyles.LineStyle._ls_solid);
		MutableDouble strokeLimit = new MutableDouble(1.0);
		Section section = cursor.run.getParagraph().getParent();
		// the picture's image, read as applyShapeFrame reads an inline one's
		MutableString relationshipId = shape.getImageRelId();
		if (relationshipId != null)
			applyPictureRelation(picture.picture, relationshipId, section, state);
		// Only _true copies the stroke values read here; _false turns stroking off, and any other
		// result leaves the picture's own stroke settings in place.
		ShapeStyles.TriState lineState = shape.applyStrokeStyle(section, fillAlpha, strokeWidth, strokeStyle, strokeLimit);
		if (lineState == ShapeStyles.TriState._false)
			picture.setStroked(false);
		else if (lineState == ShapeStyles.TriState._true) {
			picture.setStroked(true);
			picture.setStrokeColor(fillAlpha.get());
			picture.setStrokeWidth(strokeWidth.get());
			picture.setStyleMode(strokeStyle.get());
			picture.setOpacityValue(strokeLimit.get());
		}
		Element textBox = shape.getTextBox();
		Element textBody = shape.getTextContent();
		if ((textBox != null) || (textBody != null)) {
			RelationshipRegistrar relations = section.headerFooters.cursor;
			// Relations from the active holder, set by convertWithContext, take precedence over
			// the document's own relationships.
			if ((state.holder != null) &&
					(state.holder.reference != null))
				relations = state.holder.reference;
			// When both a text box and text content exist, the text box is used and the content is
			// ignored.
			DocumentBodyNode body = new DocumentBodyNode(section.headerFooters);
			if (textBox != null)
				ShapeBuilder.bindTextBox(picture, textBox, relations,
						section.headerFooters.partPackage, new MutableString("/word"), body, state);
			else ShapeBuilder.bindTextContent(picture, textBody, relations,
					section.headerFooters.partPackage, new MutableString("/word"), body);
			if (body != null)
				body.release();
			if (picture instanceof DiagramShape2)
				convertShape((DiagramShape2) picture, shape, state);
		}
		if (picture != null)
			picture.release();
	}

	public static void loadComment(DocumentEditor2 ctx, DocumentEditor document, Comment2 target, 
			int commentId) {
		TextEditor editor = target.editor.textEditor();
		NodeList commentRecords = document.comments.standaloneAttrs.getChildren();
		CellHolder commentsHolder = new CellHolder();
		int commentCount = ArchiveCodec.size((ArrayValue) commentRecords);
		// The scan stops at the first w:comment whose w:id matches. If none matches, target is
		// left unchanged.
		for (int iComment = 0; iComment < commentCount; iComment++) {
			Element annotation = (Element) ArchiveCodec.get(commentRecords, iComment);
			if (!((PathPattern) annotation).isNamed("w:comment"))
				continue;
			annotation.readAttribute("w:id", commentsHolder);
			MutableString idValue = commentsHolder.detachAsText();
			if (idValue.toInt() != commentId) {
				if (idValue != null)
					idValue.release();
				continue;
			}
			if (idValue != null)
				idValue.release();
			
			annotation.readAttribute("w:author", commentsHolder);
			MutableString author = commentsHolder.detachAsText();
			target.author = target.editor.registerAuthor(author);
			if (author != null)
				author.release();
			
			annotation.readAttribute("w:date", commentsHolder);
			MutableString dateText = commentsHolder.detachAsText();
			// The date is parsed only when the attribute is present.
			if (dateText != null) {
				target.date = AttributeUtil.parseDateTime(dateText);
				if (dateText != null)
					dateText.release();
			}
			target.body = new ProxyRecord();
			target.body.setEditor(editor);
			ContextHolder context = new ContextHolder(document);
			context.element = annotation;
			CellHolder h = new CellHolder(target.body);
			ShapeSelectionState state = new ShapeSelectionState(document, ctx);
			convertParagraphs(h, context, state, false);
			// The body is read back from the holder because conversion may have replaced the
			// record it started with.
			target.body = (ProxyRecord) h.getCell();
			if (context != null)
				context.release();
			if (state != null)
				state.release();
			target.source = annotation;
			break;
		}
		if (commentsHolder != null)
			commentsHolder.release();
	}

	public static void attachCommentRangeMarkers(DocumentEditor2 ctx, DocumentEditor document, 
			DataCell table, NodeList commentRangeMarkers, NodeList commentBodies, Run paragraphRunStyle,
			int paragraphStartOffset) {
		ArrayValue cursorRanges = paragraphRunStyle.getCursors();
		int cursorRangeCount = ArchiveCodec.size(cursorRanges);
		for (int iCursor = 0; iCursor < cursorRangeCount; iCursor++) {
			ElementCursor cursorRange = 
					(ElementCursor) ArchiveCodec.get(cursorRanges, iCursor);
			if (!cursorRange.isMarked())
				continue;
			int markerCount = ArchiveCodec.size((ArrayValue) commentRangeMarkers);
			Comment2 comment = null;
			for (int iMarker = 0; iMarker < markerCount; iMarker++) {
				OffsetMarker marker = (OffsetMarker) 
				ArchiveCodec.get(commentRangeMarkers, iMarker);
				// Markers and comment bodies are parallel lists: the marker's index selects the
				// comment at the same index in commentBodies.
				if (cursorRange.noteId == marker.offset) {
					comment = (Comment2) ArchiveCodec.get(commentBodies, 
							iMarker);
					break;
				}
			}
			// When no pre-built comment matches, a new comment is created with start and end
			// cursors at the same paragraph offset, so it spans zero length until its range is
			// filled in.
			if (comment == null) {
				TextCursor start = ctx.editor.getCursorAt(paragraphStartOffset);
				comment = new Comment2(ctx, start);
				loadComment(ctx, document, comment, 
						cursorRange.noteId);
				ctx.editor.addComment(comment);
				comment.endCursor = ctx.editor.getCursorAt(paragraphStartOffset);
				if (start != null)
					start.release();
			}
			int childCount = table.getChildCount();
			// Only the first child that shares this run style and is not a HeaderFooterHolder
			// becomes the comment's anchor.
			for (int iChild = 0; iChild < childCount; iChild++) {
				ShapeContainer2 child = (ShapeContainer2) table.getChildAt(iChild);
				if ((child.getStyleRef() != paragraphRunStyle) ||
						((child instanceof HeaderFooterHolder)))
					continue;
				StubContainer parent = (StubContainer) child;
				parent.container = comment;
				comment.anchor = parent;
				break;
			}
			comment.run = paragraphRunStyle;
		}
	}

	public static void attachCommentsInBlocks(DocumentEditor2 ctx, DocumentEditor document,
			Schedule blocks, NodeList commentRangeMarkers, NodeList commentBodies) {
		int rowCount = blocks.rowCount();
		// Cells are visited row by row, so comments are attached in document order.
		for (int iRow = 0; iRow < rowCount; iRow++) {
			TableRow2 row = blocks.getRowAt(iRow);
			int cellCount = row.getCellCount();
			for (int iCell = 0; iCell < cellCount; iCell++) {
				CellRecord3 cell = (CellRecord3) row
						.getChildAt(iCell);
				applyChildRuns(ctx, document, cell, commentRangeMarkers, 
						commentBodies);
			}
		}
	}
	
	public static void applyShapeFrame(PictureShape pictureShape, ElementCursor cursor, ShapeSelectionState state) {
		PictureShape2 image = (PictureShape2) pictureShape.getShape();
		SheetObject object = image.picture;
		ByteBuf widthPoints = new ByteBuf(0), heightPoints = new ByteBuf(0);
		cursor.shape.readSize(widthPoints, heightPoints);
		object.left = DrawingXmlUtil.emuToTwips(widthPoints.get());
		object.top = DrawingXmlUtil.emuToTwips(heightPoints.get());
		ByteBuf targetWidth = new ByteBuf(0), targetHeight = new ByteBuf(0);
		cursor.shape.readSize(targetWidth, targetHeight);
		// The ratio of the two extents is scaled by 1000 and truncated to a char, so it must fall
		// within 0 to 65535. For example, a target of 50 over a source of 100 gives 500.
		object.widthUnits = ((char) (targetWidth.get() * 1000.0 / widthPoints.get()));
		object.heightUnits = ((char) (targetHeight.get() * 1000.0 / heightPoints.get()));
		// toTwips results are divided by 1440 twips per inch, so the bounds are in inches. For
		// example, 2880 twips gives 2.0.
		image.setBounds(0.0, 0.0, DrawingXmlUtil.emuToTwips(targetWidth.get()) / 1440.0,
				DrawingXmlUtil.emuToTwips(targetHeight.get()) / 1440.0);
		applyShapeStyle(image, cursor.shape);
		applyShapeFill(image, cursor.shape, state);
		applyShapeOutline(image, cursor.shape);
		MutableString relationshipId = cursor.shape.getImageRelId();
		// The picture relation is applied only when the shape names an image relationship.
		if (relationshipId != null) {
			applyPictureRelation(object, relationshipId, cursor.run.getParagraph().getParent(), state);
			if (relationshipId != null)
				relationshipId.release();
		}
	}

	/** The section a wrapped shape's run is in: its paragraph's parent, as applyShapeFrame finds it. */
	public static Section sectionOf(ShapeWrapper shape) {
		return shape.container.run.getParagraph().getParent();
	}

	/**
	 * The shape's own geometry settings: the outline reset of resetShapeOutline (which leaves
	 * images alone), then the rotation and flip of its shape element, as applyShapeProperties
	 * starts.
	 */
	public static void applyShapeStyle(PictureShape2 image, ShapeWrapper shape) {
		resetShapeOutline(image);
		Element shapeElement = shape.getShapeElement();
		if (shapeElement != null)
			convertRotationAndFlip(shape, shapeElement, image);
	}

	/** The VML fill of the shape (applyFill; a w:drawing keeps its fill) and its fill opacity. */
	public static void applyShapeFill(PictureShape2 image, ShapeWrapper shape, ShapeSelectionState state) {
		applyFill(sectionOf(shape), image, shape, state);
		MutableDouble opacity = new MutableDouble(1.0);
		if (shape.readFillOpacity(opacity))
			image.setOpacity(opacity.get());
	}

	/**
	 * The stroke of the shape (the a:ln of a picture, or the VML stroke): only _true copies the
	 * values read, _false turns stroking off, anything else leaves the shape's own settings.
	 */
	public static void applyShapeOutline(PictureShape2 image, ShapeWrapper shape) {
		ByteBuf color = new ByteBuf(255);
		MutableDouble width = new MutableDouble(0.0);
		StrokeStyle style = new StrokeStyle(ShapeStyles.LineStyle._ls_solid);
		MutableDouble opacity = new MutableDouble(1.0);
		ShapeStyles.TriState lineState = shape.applyStrokeStyle(sectionOf(shape), color, width, style, opacity);
		if (lineState == ShapeStyles.TriState._false)
			image.setStroked(false);
		else if (lineState == ShapeStyles.TriState._true) {
			image.setStroked(true);
			image.setStrokeColor(color.get());
			image.setStrokeWidth(width.get());
			image.setStyleMode(style.get());
			image.setOpacityValue(opacity.get());
		}
	}

	/**
	 * The a:effectLst of the shape properties (shadow, colour change, glow, soft edge), read with
	 * the document of the shape's section as in convertShape. A shape without one is left alone.
	 */
	public static void applyShapeEffects(PictureShape2 picture, ShapeWrapper shape) {
		Element properties = shape.getShapeProperties();
		Element effects = properties != null ? properties.getChild("a:effectLst", 0) : null;
		if (effects == null)
			return;
		DocumentEditor editor = sectionOf(shape).headerFooters;
		DocumentBodyNode body = new DocumentBodyNode(editor);
		ShapeNode node = new ShapeNode();
		node.setParentStyle(properties);
		applyEffects(editor, picture, effects, node, body);
		if (node != null)
			node.release();
		if (body != null)
			body.release();
	}

	public static void convertShapePath(FreeformShape freeform, ShapeWrapper shapeWrapper) {
		// The element may be the v:shape itself or may contain it as its first v:shape child.
		if (DrawingXmlUtil.isDrawingContainer(shapeWrapper.element)) {
			Element shapeElement = ((PathPattern) shapeWrapper.element).isNamed("v:shape") ? shapeWrapper.element
					: shapeWrapper.element.findChild("v:shape", 0);
			if (shapeElement != null) {
				CellHolder pathHolder = new CellHolder();
				shapeElement.readAttribute("path", pathHolder);
				MutableString path = pathHolder.detachAsText();
				if (!ArchiveCodec.isEmpty(path)) {
					MutableDouble coordWidth = new MutableDouble(0.0);
					MutableDouble coordHeight = new MutableDouble(0.0);
					MutableDouble frameWidth = new MutableDouble(0.0);
					MutableDouble frameHeight = new MutableDouble(0.0);
					shapeWrapper.readCoordinates(coordWidth, coordHeight, frameWidth, frameHeight);
					// A missing or zero coordsize falls back to a 1000-unit space, which keeps the
					// later divisions by width and height away from zero.
					if (0.0 == coordWidth.get())
						coordWidth.set(1000.0);
					if (0.0 == coordHeight.get())
						coordHeight.set(1000.0);
					readPathData(freeform, path, coordWidth.get(), 
							coordHeight.get(), frameWidth.get(), frameHeight.get());
					applyTextBoxRect(freeform, shapeWrapper, coordWidth.get(), coordHeight.get());
				}
				if (path != null)
					path.release();
			}
		}
	}
	
	/**
	 * pathWidth and pathHeight divide every rectangle coordinate, so they must be non-zero.
	 * convertShapePath ensures this by defaulting zero sizes to 1000.
	 */
	public static void applyTextBoxRect(FreeformShape freeform, ShapeWrapper shapeWrapper, 
			double pathWidth, double pathHeight) {
		if (DrawingXmlUtil.isDrawingContainer(shapeWrapper.element)) {
			Element shapeElement = ((PathPattern) shapeWrapper.element).isNamed("v:shape") ? shapeWrapper.element
					: shapeWrapper.element.findChild("v:shape", 0);
			if (shapeElement != null) {
				Element pathElement = shapeElement.findChild("v:path", 0);
				if (pathElement != null) {
					MutableString textBoxRect = pathElement
							.getAttribute("textboxrect");
					if (!ArchiveCodec.isEmpty(textBoxRect)) {
						NodeList coords = ArchiveCodec.newList();
						ArchiveCodec.split(textBoxRect, ',', coords);
						// The rectangle is applied only when it has exactly four comma-separated
						// values; any other count leaves the freeform's text box untouched.
						if (ArchiveCodec.countItems((ArrayValue) coords) == 4) {
							double left = ((MutableString) ArchiveCodec
									.get(coords, 0)).toDouble();
							double top = ((MutableString) ArchiveCodec
									.get(coords, 1)).toDouble();
							double right = ((MutableString) ArchiveCodec
									.get(coords, 2)).toDouble();
							double bottom = ((MutableString) ArchiveCodec
									.get(coords, 3)).toDouble();
							// Offset and size are fractions of the path coordinate space. With a
							// coordsize of 1000 and textboxrect "100,200,600,700", the offset is
							// 0.1, 0.2 and the size is 0.5, 0.5.
							freeform.setTextBoxOffset(left / pathWidth,
									top / pathHeight);
							freeform.setTextBoxSize((right - left) / pathWidth,
									(bottom - top) / pathHeight);
						}
						ArchiveCodec.clear(coords);
						if (coords != null)
							coords.release();
					}
					if (textBoxRect != null)
						textBoxRect.release();
				}
			}
		}
	}
	
	public static void readCommentInfo(DocumentEditor2 ctx, ListLevelState state, RevisionGroup attrs) {
		CellHolder holder = new CellHolder();
		attrs.element.readAttribute("w:id", holder);
		MutableString idText = holder.detachAsText();
		// The id is set only when present and non-empty. The single holder is reused for all three
		// attributes.
		if (!ArchiveCodec.isEmpty(idText))
			state.setId(ctx, idText.toInt());
		if (idText != null)
			idText.release();
		attrs.element.readAttribute("w:author", holder);
		MutableString author = holder.detachAsText();
		if (author != null) {
			state.author = ctx.registerAuthor(author);
			if (author != null)
				author.release();
		}
		attrs.element.readAttribute("w:date", holder);
		MutableString date = holder.detachAsText();
		if (date != null) {
			state.date = AttributeUtil.parseDateTime(date);
			if (date != null)
				date.release();
		}
		if (holder != null)
			holder.release();
	}
	
	public static void convertContent(Document2 cfg, ParagraphContainer context, Element txBody, 
			ShapeSelectionState state) {
		MutableString pTag = txBody.getPrefix();
		NodeList content = txBody.getChildren();
		int iChild;
		int numChildren = ArchiveCodec.size((ArrayValue) content);
		for (iChild = 0; iChild < numChildren; iChild++) {
			Element element = (Element) ArchiveCodec.get(content, iChild);
			// Only children with txBody's prefix named p or sdt are converted, and every other
			// child is skipped. Each paragraph gets its own new block.
			if (((PathPattern) element).matchesPath(pTag, "p")) {
				DataCell blockWriter = cfg.insertChild(Integer.MAX_VALUE, true);
				Paragraph paragraph = new Paragraph(context);
				paragraph.element = element;
				convertParagraph(blockWriter, paragraph, state, false);
				blockWriter.bindSource(paragraph);
				if (paragraph != null)
					paragraph.release();
			} else if (((PathPattern) element).matchesPath(pTag, "sdt")) {
				// Content controls are flattened: paragraphs inside sdtContent go into the same
				// container, in document order.
				Element sdtContent = element.findChild(pTag, "sdtContent", 0);
				if (sdtContent != null)
					convertContent(cfg, context, sdtContent, state);
			}
		}
		if (pTag != null)
			pTag.release();
	}
	
	public static void convertContent(Document2 cfg, ParagraphContainer literalParent, 
			ShapeSelectionState state) {
		Element txBody = literalParent.element;
		convertContent(cfg, literalParent, txBody, state);
	}

	public static void loadImageRelationship(MasterRecord image, MutableString target,
			ShapeSelectionState state) {
		DocumentEditor pptx = (DocumentEditor) state.target;
		MutableString imageRelationship = pptx.cursor.getTarget(target);
		if (imageRelationship != null) {
			TextBuilder referenceBuilder = ArchiveCodec.toBuilder(imageRelationship, false);
			if (referenceBuilder == null)
				referenceBuilder = new TextBuilder();
			// The relationship target is prefixed with "word/" so that the part and its
			// relationships are looked up from the package root.
			ArchiveCodec.prependPath(referenceBuilder, new MutableString("word/"));
			RelationshipRegistrar relations = pptx.loadPart(referenceBuilder);
			XmlDeclaration slide = pptx.getPartByName(referenceBuilder);
			// If no part exists for the resolved path, nothing is converted.
			if (slide != null) {
				ParagraphHolder context = pptx.createHeader(slide);
				context.text = ((MutableString) (referenceBuilder == null ? null : referenceBuilder.retain()));
				context.reference = ((RelationshipRegistrar) (relations == null ? null : relations.retain()));
				convertWithContext(image, context, state);
				if (context != null)
					context.release();
			}
			if (relations != null)
				relations.release();
			if (referenceBuilder != null)
				referenceBuilder.release();
		}
	}

	public static void convertWithContext(MasterRecord master, ParagraphHolder ctx,
			ShapeSelectionState state) {
		// state.holder is set only while the paragraphs convert, so nested shapes resolve
		// relationships against this part, and it is cleared afterwards.
		state.holder = ctx;
		master.sourceHolder = (ParagraphHolder) (ctx == null ? null : ctx.retain());
		CellHolder h = new CellHolder(master);
		convertParagraphs(h, ctx, state, false);
		state.holder = null;
		if (h != null)
			h.release();
	}

/**
 * Converts DrawingML into the layout shape/cell model: shape properties, bounds,
 * fill/outline, text bodies, anchoring, and grouped children.
 */

  /**
   * Splits text on ',' and ';' and passes each segment to parseFixedPoint, once per delimiter and
   * once more after the loop. So "1,2;3" gives three calls, a trailing segment without a delimiter
   * is still parsed, and empty text still produces the final call.
   */
  public static void writeSplitText(GradientFill property,
                                    com.valroro.text.MutableString text) {
    {
      int length = com.valroro.datetime.ArchiveCodec.lengthOf(text);
      com.valroro.text.TextBuilder segment = com.valroro.datetime.ArchiveCodec.newStringBuilder();
      for (int index = 0; index < length; index++) {
        char ch = com.valroro.datetime.ArchiveCodec.charAt2(text, index);
        // ',' and ';' end a segment
        if (ch != ',' && ch != ';') {
          // A null builder is replaced before use, so appends never go to null.
          if (segment == null) {
            segment = new com.valroro.text.TextBuilder();
          }
          com.valroro.datetime.ArchiveCodec.appendChar(segment, ch);
        } else {
          ShapeConverter.parseFixedPoint(property, segment);
          if (segment == null) {
            segment = new com.valroro.text.TextBuilder();
          }
          com.valroro.datetime.ArchiveCodec.clearBuilder(segment);
        }
      }
      ShapeConverter.parseFixedPoint(property, segment);
      if (segment != null) segment.release();
    }
  }

  /**
   * Images, embedded objects and object groups are left untouched. Every other kind loses its
   * fill, and only those with no watermark also get the solid outline style.
   */
  public static void resetShapeOutline(DiagramShape2 property) {
    {
      switch (property.getKind()) {
        case st_image:
        case st_documentobject:
        case st_objectgroup:
          break;
        default:
          if (property.getWatermarkKind() == FieldEnums.WatermarkKind._watermark_none) {
            property.setFilled(false);
            property.applyStyle(0xff, 0.75d,
                com.valroro.datetime.Constants.LineStyle._ls_solid);
            break;
          }
          property.setFilled(false);
          break;
      }
    }
  }

  /**
   * The node's parent style is set from the wrapper's shape properties before applyShapeContent
   * runs. All four temporaries are released afterwards.
   */
  public static void convertShape(DiagramShape2 property,
                                  ShapeWrapper wrapper, ShapeSelectionState state) {
    {
      DocumentEditor editor = ((DocumentEditor) state.target);
      DocumentBodyNode bodyNode = new DocumentBodyNode(editor);
      com.valroro.datetime.CellHolder fillHolder = new com.valroro.datetime.CellHolder();
      com.valroro.datetime.CellHolder lineHolder = new com.valroro.datetime.CellHolder();
      com.valroro.datetime.Element shapeProperties = wrapper.getShapeProperties();
      ShapeNode node = new ShapeNode();
      node.setParentStyle(shapeProperties);
      ShapeBuilder.applyShapeContent(editor, property, node, fillHolder, lineHolder, bodyNode);
      if (bodyNode != null) bodyNode.release();
      if (fillHolder != null) fillHolder.release();
      if (lineHolder != null) lineHolder.release();
      if (node != null) node.release();
    }
  }

  /**
   * Only non-"w:drawing" elements go through the v:textbox and v:textpath handling.
   * applyBodyProperties runs for every non-null element and leaves box.element replaced by its
   * resolved parent.
   */
  public static void convertTextBox(DiagramShape2 property,
                                    ShapeWrapper box, ShapeSelectionState parser,
                                    Section section) {
    {
      MarginItem margins = property.getTextMarginItem();
      if ((box.element) != null) {
        {
          TextBodyProperties bodyProps = property.getTextBodyProps();
          if (!((com.valroro.datetime.PathPattern) box.element).equalsName("w:drawing")) {
            com.valroro.datetime.Element vmlShape = DrawingXmlUtil.resolveVmlShape(box);
            if (vmlShape != null) {
              com.valroro.datetime.Element textBox = vmlShape.getChild("v:textbox", 0);
              if (textBox != null) {
                com.valroro.datetime.Element content = textBox.getChild("w:txbxContent", 0);
                if (content != null) {
                  // The layout is applied first and the inset afterwards, so inset values are
                  // written last.
                  ShapeConverter.applyTextBoxLayout(bodyProps, margins, box, content, parser);
                  com.valroro.text.MutableString inset = textBox.getAttributeValue("inset");
                  if (!com.valroro.datetime.ArchiveCodec.isEmptyString(inset)) {
                    ShapeConverter.applyTextInset(bodyProps, margins, inset);
                  }
                  if (inset != null) inset.release();
                  TextParagraph paragraphContent = margins.getContent();
                  if (paragraphContent != null) {
                    SectionPage page = paragraphContent.getElementAt(0);
                    if (page != null) {
                      for (int index = 0; index < page.getChildCount(); index++) {
                        LayoutNode2 block = page.getChildAt(0);
                        if (block instanceof DataCell) {
                          CharacterProps charStyle = ((DataCell) block).findPrimaryLink();
                          // The highlight comes from the shape style's font reference only in
                          // these cases: flag bit 8 of the run style is clear, the font reference
                          // has exactly one child, and the section has headerFooters to resolve
                          // the color against.
                          if (charStyle != null && (charStyle.getFlagBits() & 8) == 0) {
                            com.valroro.datetime.Element shapeStyle = box.getShapeStyle();
                            if (shapeStyle != null) {
                              com.valroro.datetime.Element fontRef = shapeStyle.getChild("a:fontRef", 0);
                              if (fontRef.getChildCount() == 1) {
                                com.valroro.datetime.Element colorElement = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec
                                    .itemAt2(fontRef.getChildren(), 0);
                                if (section.headerFooters != null) {
                                  ShapeLayout colorContext = new DocumentBodyNode(section.headerFooters);
                                  charStyle.setHighlight(ShapeBuilder.resolveColorElement(colorElement,
                                      (com.valroro.datetime.Element) null, colorContext));
                                  if (colorContext != null) colorContext.release();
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
              com.valroro.datetime.Element textPath = vmlShape.getChild("v:textpath", 0);
              if (textPath != null) {
                ShapeConverter.applyTextStyle(property.getFill(), bodyProps, margins, box,
                    textPath, parser);
              }
            }
          }
          ShapeConverter.applyBodyProperties(bodyProps, box);
        }
      }
      if (margins != null) margins.release();
    }
  }

  /**
   * Offsets and size are converted from twips at 1440 per inch. Bounds are left, top, left plus
   * width, and top plus height. Example: a left of 1440 and a width of 2880 twips give left 1.0
   * and right 3.0. Without an anchor both offsets are 0.
   */
  public static void setShapeBounds(DiagramShape2 parser,
                                    ElementCursor cursor) {
    {
      // Offsets and sizes are in twips; bounds are in inches
      double left = 0d;
      AnchorShape anchor = cursor.shape.getAnchorShape();
      double top;
      if (anchor != null) {
        if (anchor.leftOffset != null && anchor.leftOffset.valueHolder != null) {
          left = (DrawingXmlUtil.parseTwips(anchor.leftOffset.valueHolder.node.getText()) / 1440d);
        } else {
          left = 0d;
        }
        // The top edge is read from the anchor's rightOffset.
        if (anchor.rightOffset != null && anchor.rightOffset.valueHolder != null) {
          top = (DrawingXmlUtil.parseTwips(anchor.rightOffset.valueHolder.node.getText()) / 1440d);
        } else {
          top = 0d;
        }
      } else {
        top = 0d;
      }
      com.valroro.text.ByteBuf width = new com.valroro.text.ByteBuf(0);
      com.valroro.text.ByteBuf height = new com.valroro.text.ByteBuf(0);
      cursor.shape.readSize(width, height);
      parser.setBoundsAndRefresh(left, top, (DrawingXmlUtil.emuToTwips(width
          .getValue()) / 1440d + left), (top + DrawingXmlUtil.emuToTwips(height
          .getValue()) / 1440d));
    }
  }

  public static void applyPictureCrop(PictureShape2 picture,
                                      ShapeWrapper wrapper) {
    {
      com.valroro.datetime.Element blipFill = wrapper.getBlipFill();
      if (blipFill != null) {
        ShapeBuilder.applyCropRect(picture, blipFill);
      }
    }
  }

  public static void convertPicture(PictureShape2 transform,
                                    ShapeWrapper parser, ShapeSelectionState parseTransform) {
    {
      com.valroro.datetime.Element picElement = parser.getPicElement();
      if (picElement != null) {
        {
          ShapeNode node = new ShapeNode();
          node.setElement(picElement);
          DocumentEditor editor = ((DocumentEditor) parseTransform.target);
          DocumentBodyNode bodyNode = new DocumentBodyNode(editor);
          ShapeBuilder.applyPictureContent(editor, bodyNode, transform, node,
              new com.valroro.text.MutableString("pic"));
          if (node != null) node.release();
          if (bodyNode != null) bodyNode.release();
        }
      }
    }
  }

  /**
   * Shape properties are always attempted. applyShapeProperties and convertShape run only when a
   * shape element exists, and convertShape only for DiagramShape2.
   */
  public static void convertDrawingObject(EngineObject shape,
                                          ShapeWrapper parser, Section header, ShapeSelectionState parser1) {
    {
      ShapeConverter.convertShapeProperties(shape, parser, parser1);
      if ((parser.getShapeElement()) != null) {
        ShapeConverter.applyShapeProperties(shape, parser, header, parser1);
        if (shape instanceof DiagramShape2) {
          ShapeConverter.convertShape((DiagramShape2) shape, parser, parser1);
        }
      }
    }
  }

  public static void convertShapeProperties(EngineObject obj,
                                            ShapeWrapper wrapper, ShapeSelectionState state) {
    {
      com.valroro.datetime.Element shapeElement = wrapper.getShapeElement();
      if (shapeElement != null) {
        {
          // Shape types are registered even when obj is null.
          ShapeConverter.registerShapeTypes(shapeElement, state);
          if (obj != null) {
            {
              ShapeConverter.convertRotationAndFlip(wrapper, shapeElement, obj);
              // applyBounds runs only when readShapeBounds returns false.
              if ((!ShapeConverter.readShapeBounds(obj, wrapper))!=false) {
                ShapeConverter.applyBounds(obj, wrapper);
              }
              if (obj instanceof ConnectorShape) {
                ShapeConverter.setShapeBounds(wrapper,
                    ((ConnectorShape) obj));
              }
              ShapeConverter.readWatermark(shapeElement, obj);
            }
          }
        }
      }
    }
  }

  public static void convertAnchoredShape(EngineObject shape,
                                          ElementCursor cursor, ShapeSelectionState parser) {
    {
      Section section = cursor.run.getParagraph().getParent();
      ShapeConverter.applyShapeProperties(shape, cursor.shape, section, parser);
    }
  }

  public static void convertGroup(ConnectorShape group, ShapeWrapper wrapper,
                                  com.valroro.datetime.Element groupElement, Section header, ShapeSelectionState state) {
    {
      ShapeConverter.convertShapeProperties(group, wrapper, state);
      com.valroro.datetime.Element parentElement = wrapper.element;
      // Children are numbered from the group's own index plus one. A child's wrapper may advance
      // the counter, since a nested group uses several numbers, and the next child continues from
      // where it stopped. Example: a group at 4 with two plain children numbers them 5 and 6 and
      // leaves the wrapper at 6. With no children the wrapper stays at 4.
      int groupIndex = wrapper.getGroupIndex() + 1;
      com.valroro.text.MutableString groupName = groupElement.getPrefix();
      com.valroro.text.NodeList children = groupElement.getChildren();
      int childCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) children);
      for (int index = 0; index < childCount; index++) {
        {
          com.valroro.datetime.Element childElement = (com.valroro.datetime.Element) com.valroro.datetime.ArchiveCodec.itemAt2(children,
              index);
          if (DrawingXmlUtil.isDrawingContainer(childElement)) {
            {
              EngineObject child;
              if (((com.valroro.datetime.PathPattern) childElement).matchesPath(groupName, "group")) {
                child = new ConnectorShape(group, false);
              } else {
                com.valroro.text.MutableString shapeName = DrawingXmlUtil.vmlShape(childElement,
                    state.shapeTypes);
                // A missing shape name falls back to st_complex_shape. A picture element is always
                // st_image, whatever its name.
                FieldEnums.ShapeKind kind = (shapeName == null) ? FieldEnums.ShapeKind.st_complex_shape
                    : ShapeBuilder.toGeometryType(shapeName);
                if (DrawingXmlUtil.hasImageData(childElement)) {
                  kind = FieldEnums.ShapeKind.st_image;
                }
                child = EngineObject.createEngineObject(kind, shapeName, group);
              }
              // createEngineObject may return null. That child is then skipped without using a
              // group index.
              if (child != null) {
                {
                  ShapeWrapper childWrapper = new ShapeWrapper(wrapper.container, false);
                  childWrapper.inDocument = wrapper.inDocument;
                  // The wrapper points at the parent element while the group index is set, and at
                  // the child element during conversion.
                  childWrapper.element = parentElement;
                  childWrapper.setGroupIndex(groupIndex);
                  // The child is added to the group before it is converted.
                  group.addChild(child);
                  childWrapper.element = childElement;
                  ShapeConverter.convertDrawingObject(child, childWrapper, header, state);
                  groupIndex = childWrapper.getGroupIndex() + 1;
                  if (childWrapper != null) childWrapper.release();
                }
              }
            }
          }
        }
      }
      wrapper.setGroupIndex(groupIndex - 1);
      if (groupName != null) groupName.release();
    }
  }

  public static void applyBodyProperties(TextBodyProperties property,
                                         ShapeWrapper shape) {
    {
      // The parent is resolved before the name check, which still tests the original element.
      // shape.element is overwritten with that parent at the end, so callers see a different
      // element afterwards.
      com.valroro.datetime.Element parentElement = DrawingXmlUtil.resolveDrawing(shape);
      if (((com.valroro.datetime.PathPattern) shape.element).equalsName("w:drawing")) {
        com.valroro.datetime.Element shapeElement = shape.getShapeElement();
        if (shapeElement != null) {
          com.valroro.datetime.Element bodyPr = shapeElement.getChild("wps:bodyPr",
              0);
          if (bodyPr != null) {
            // "upright" defaults to false when absent, and it sets word wrap.
            property.setWordWrap(bodyPr.getBooleanAttribute("upright", false));
          }
        }
      }
      shape.element = parentElement;
    }
  }

  /**
   * Splits the inset on ','. Each part is converted from points to inches at 72 per inch, so a
   * part worth 7.2 points gives 0.1. Only the first four parts are used, with the mapping shown;
   * extra parts are ignored, and missing ones leave those margins unchanged. A null string does
   * nothing.
   */
  public static void applyTextInset(TextBodyProperties property,
                                    MarginItem box, com.valroro.text.MutableString parser) {
    {
      if (parser != null) {
        {
          com.valroro.text.NodeList parts = com.valroro.datetime.ArchiveCodec.getDefaultState();
          com.valroro.datetime.ArchiveCodec.splitByDelimiter(parser, ',', parts);
          int partCount = com.valroro.datetime.ArchiveCodec.countItems2((com.valroro.text.ArrayValue) parts);
          for (int index = 0; index < partCount; index++) {
            {
              // Inset values are in points; margins are in inches
              double value = (AttributeUtil.toPointsValue((com.valroro.text.MutableString) com.valroro.datetime.ArchiveCodec.itemAt2(parts,
                  index)) / 72d);
              switch (index) {
                case 0: {
                  property.setLeftMargin(value);
                  box.setRight(value);
                  break;
                }
                case 1: {
                  property.setTopMargin(value);
                  box.setLeft(value);
                  break;
                }
                case 2: {
                  property.setRightMargin(value);
                  box.setBottom(value);
                  break;
                }
                case 3: {
                  property.setBottomMargin(value);
                  box.setTop(value);
                  break;
                }
                default:
                  break;
              }
            }
          }
          // The items of parts are released before the list itself.
          com.valroro.datetime.ArchiveCodec.releaseChildren(parts);
          if (parts != null) parts.release();
        }
      }
    }
  }

  public static void applyTextBoxLayout(TextBodyProperties box,
                                        MarginItem margins, ShapeWrapper wrapper, com.valroro.datetime.Element header,
                                        ShapeSelectionState state) {
    {
      TextParagraph content = margins.getOrCreateContent();
      // The content flag is forced on during layout and restored to its previous value at the end.
      boolean previousFlag = content.setFlag(true);
      SectionPage page = content.getElementAt(0);
      // A temporary Section over the document, with header as its source element, supplies the
      // page styles. It and its selection state are released before returning.
      Section section = new Section();
      section.headerFooters = (DocumentEditor) state.target;
      section.element = header;
      section.resetLayout();
      ShapeSelectionState pageState = new ShapeSelectionState(section.headerFooters, state.selectionOwner);
      pageState.target = state.target;
      pageState.anchorShape = state.anchorShape;
      ShapeConverter.applyStyleProperties(page, section, pageState);
      // Both anchors start at top, so top remains when readTextAnchor does not change them.
      com.valroro.datetime.Constants.VerticalTextAnchor verticalAnchor = new com.valroro.datetime.Constants.VerticalTextAnchor(
          com.valroro.datetime.Constants.TextVerticalAnchor._tvat_top);
      com.valroro.datetime.Constants.TextBodyProps textAnchor = new com.valroro.datetime.Constants.TextBodyProps(
          com.valroro.datetime.Constants.TextAnchor._etat_top);
      wrapper.readTextAnchor(verticalAnchor, textAnchor);
      box.setVerticalAnchor(com.valroro.datetime.Constants.VerticalAnchor.valueOf(verticalAnchor.getValue().name()));
      margins.changeState(textAnchor.getValue());
      box.setFitShape(wrapper.isTextWrapped());
      if (pageState != null) pageState.release();
      if (section != null) section.release();
      content.setFlag(previousFlag);
    }
  }

  public static void convertParagraph(DataCell container,
                                      Paragraph paragraph, ShapeSelectionState state, boolean hierarchy) {
    {
      DocumentEditor editor = ((DocumentEditor) state.target);
      DocumentEditor2 context = state.selectionOwner;
      com.valroro.text.ByteBuf levelHolder = new com.valroro.text.ByteBuf(0);
      NumberingDefinition2 numbering = paragraph.getSettingsFor(levelHolder);
      com.valroro.text.MutableString styleId = paragraph.getNumId();
      NumberingDoc properties = paragraph.getProperties();
      Paragraph3 paraProps = container.getOrCreateParaProps();
      ShapeConverter.applyParagraphProperties(context, editor,
          properties, (CharacterProperties) paraProps);
      // A non-empty style id sets the style on both the paragraph properties and the container's
      // own format. An id with no matching style changes neither.
      if (!com.valroro.datetime.ArchiveCodec.isEmptyString(styleId)) {
        StyleEntry2 style = ShapeConverter.findStyleByName(context, styleId);
        if (style != null) {
          paraProps.setRight(style);
          container.ensureOwnFormat().setRight(style);
        }
      }
      // The outline level comes from the paragraph's own ilvl, then from the inherited numbering's
      // ilvl, and otherwise is 0. It is set only for list paragraphs.
      if (paraProps.getListType() != AnimationTypes.ListType._pls_none) {
        NumberingProperties ownNumbering = properties.getNumbering();
        int level;
        if (ownNumbering != null && ownNumbering.getIlvlValue() != null) {
          level = paragraph.findLevelIndex(editor);
        } else if (numbering != null) {
          NumberingProperties inheritedNumbering = numbering.getProperties().getNumbering();
          if (inheritedNumbering != null && inheritedNumbering.getIlvlValue() != null) {
            level = inheritedNumbering.getIlvl();
          } else {
            level = 0;
          }
        } else {
          level = 0;
        }
        paraProps.setOutlineLevel(level);
      }
      container.setOwnFormat(properties.getCharStyle());
      DataCell outerFieldCell = null;
      int childCount = paragraph.getChildCount();
      for (int index = 0; index < childCount; index++) {
        {
          ContentNode child = paragraph.getChild(index);
          DataCell target;
          // While fields are open, content goes into the innermost field's result run, which is
          // created at position 0 if missing. A field without a result falls back to the
          // container.
          if (!com.valroro.datetime.ArchiveCodec.isEmptyElements((com.valroro.text.ArrayValue) state.fieldStack)) {
            ComplexField field = (ComplexField) com.valroro.datetime.ArchiveCodec.lastEntry(state.fieldStack);
            if (field.resultRun != null) {
              target = ((DataCell) field.resultRun.getLastChild());
              if (target == null) {
                target = field.resultRun.insertChild(0, false);
                // For a TOC field the paragraph properties move from the container to the new
                // result run, so only one of them holds them.
                if (field.getFieldType() == TextEnums.FieldType._ft_toc) {
                  Paragraph3 ownParaProps = container.getLocalParaProps();
                  if (ownParaProps != null) {
                    container.setParaProps((Paragraph3) null);
                    target.setParaProps(ownParaProps);
                  }
                }
              }
            } else {
              target = container;
            }
            // outerFieldCell is the head run of the outermost open field. It is captured once per
            // paragraph and cleared whenever the stack is empty, and it is marked numbered at the
            // end only if fields are still open.
            if (outerFieldCell == null) {
              ComplexField outerField = (ComplexField) com.valroro.datetime.ArchiveCodec
                  .firstElement(state.fieldStack);
              if (outerField.resultRun != null) {
                outerFieldCell = ((DataCell) outerField.resultRun.getFirstChild());
              }
            }
          } else {
            outerFieldCell = null;
            target = container;
          }
          if (target != null) {
            if (child instanceof Run) {
              ShapeConverter.addRunContents(target, ((Run) child), paragraph, null,
                  numbering, levelHolder.getValue(), state);
            } else if (child instanceof NumberedParagraph) {
              NumberedParagraph link = ((NumberedParagraph) child);
              com.valroro.text.MutableString url = ShapeConverter.resolveTarget(
                  link, state);
              com.valroro.text.MutableString anchor = link.getAnchorTarget();
              ComplexField field = target.addComplexField();
              field.setFieldType(TextEnums.FieldType._ft_hyperlink);
              HyperlinkText info = new HyperlinkText();
              // A URL takes precedence over an anchor. "_top" gives a top-of-document link and any
              // other anchor a bookmark; with neither, the link kind stays unset.
              if (url != null) {
                info.setLinkType(FieldEnums.LinkType._hyperlink_url);
                info.setLinkAddress(url);
              } else if (com.valroro.datetime.ArchiveCodec.equalsText(anchor, "_top")) {
                info.setLinkType(FieldEnums.LinkType._hyperlink_top);
              } else if (anchor != null) {
                info.setLinkType(FieldEnums.LinkType._hyperlink_bookmark);
                info.setText(anchor);
              }
              info.setLinkTooltip(link.getTooltip());
              field.setHyperlink(info);
              if (info != null) info.release();
              DataCell result = field.getResultParagraph();
              int runCount = link.getChildTotal();
              // Link runs are added without paragraph, revision or numbering.
              for (int runIndex = 0; runIndex < runCount; runIndex++) {
                ShapeConverter.addRunContents(result, link.getRun(runIndex),
                    null, null, null, levelHolder.getValue(), state);
              }
              field.setRefs(link, null);
            } else if (child instanceof ValueElement2) {
              ValueElement2 fieldNode = ((ValueElement2) child);
              com.valroro.text.MutableString code = fieldNode.getValue();
              ComplexField field = target.addComplexField();
              // The order of the tests matters: "PAGEREF" contains both "PAGE" and "REF", so it
              // must be checked before either of them. A code that matches none of the names
              // leaves the field type unset, but the code text is still stored.
              if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "TOC") != -1) {
                field.setFieldType(TextEnums.FieldType._ft_toc);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "INDEX") != -1) {
                field.setFieldType(TextEnums.FieldType._ft_index);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "PAGEREF") != -1) {
                field.setFieldType(TextEnums.FieldType._ft_page_ref);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "PAGE") != -1) {
                field.setFieldType(TextEnums.FieldType._ft_page_number);
              } else if (com.valroro.datetime.ArchiveCodec.indexOfText(code, "REF") != -1) {
                field.setFieldType(TextEnums.FieldType._ft_ref);
              }
              field.setCodeText(code);
              DataCell result = field.getResultParagraph();
              int runCount = fieldNode.getChildTotal();
              for (int runIndex = 0; runIndex < runCount; runIndex++) {
                ShapeConverter.addRunContents(result, fieldNode.getRun(runIndex),
                    null, null, null, levelHolder.getValue(), state);
              }
              field.setRefs(child, null);
            } else if (child instanceof RevisionGroup) {
              RevisionGroup revision = ((RevisionGroup) child);
              revision.loadChildren();
              int itemCount = com.valroro.datetime.ArchiveCodec.countItems((com.valroro.text.ArrayValue) revision.children);
              for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
                ContentNode item = (ContentNode) com.valroro.datetime.ArchiveCodec.itemAt2(
                    revision.children, itemIndex);
                if (item instanceof Run) {
                  Run run = ((Run) item);
                  // Runs of a non-deleted revision are added like ordinary runs, with the revision
                  // attached. A deleted run becomes a tracked holder if its cursor has an anchor,
                  // or an empty record otherwise.
                  if (!revision.deleted) {
                    ShapeConverter.addRunContents(target, run,
                        paragraph, revision, numbering, levelHolder.getValue(), state);
                  } else {
                    ElementCursor cursor = run.getCursor();
                    if (cursor != null && cursor.hasAnchor()) {
                      // Integer.MAX_VALUE requests the last position, after existing content.
                      HeaderFooterHolder holder = target.newFieldHolderAt(Integer.MAX_VALUE);
                      ShapeConverter.convertRun(holder, cursor,
                          levelHolder.getValue(), state);
                      holder.setRefs(run, cursor);
                      ShapeConverter.setGroupChild(revision, holder);
                    } else {
                      target.setRun(new ShapeTextRecord().newInstance(),
                          Integer.MAX_VALUE);
                    }
                  }
                } else if (item instanceof RevisionGroup) {
                  RevisionGroup nested = ((RevisionGroup) item);
                  nested.loadChildren();
                  int nestedCount = com.valroro.datetime.ArchiveCodec.countItems(
                      (com.valroro.text.ArrayValue) nested.children);
                  for (int nestedIndex = 0; nestedIndex < nestedCount; nestedIndex++) {
                    ContentNode nestedItem = (ContentNode) com.valroro.datetime.ArchiveCodec.itemAt2(
                        nested.children, nestedIndex);
                    if (nestedItem instanceof Run) {
                      Run nestedRun = ((Run) nestedItem);
                      com.valroro.text.ArrayValue cursors = nestedRun.getCursors();
                      int cursorCount = com.valroro.datetime.ArchiveCodec.countItems(cursors);
                      for (int cursorIndex = 0; cursorIndex < cursorCount; cursorIndex++) {
                        ElementCursor nestedCursor = (ElementCursor) com.valroro.datetime.ArchiveCodec.itemAt2(
                            cursors, cursorIndex);
                        // One holder is made per cursor of each run in a nested revision. It is
                        // named after the cursor and linked to both the nested and the outer
                        // revision group.
                        HeaderFooterHolder holder = target.newFieldHolderAt(Integer.MAX_VALUE);
                        com.valroro.text.MutableString cursorName = nestedCursor.getText();
                        com.valroro.text.TextBuilder nameBuilder = ArchiveCodec.toBuilder(cursorName, false);
                        holder.setText(nameBuilder);
                        if (nameBuilder != null) nameBuilder.release();
                        if (cursorName != null) cursorName.release();
                        holder.setRefs(nestedRun, nestedCursor);
                        ShapeConverter.setGroupChild(nested, holder);
                        // As a plain run item the holder also takes the outer revision, in the
                        // slot setGroupChild fills for the runs of a revision.
                        ShapeConverter.setGroupChild(revision, (ShapeContainer2) holder);
                      }
                    }
                  }
                }
              }
            } else if (!(child instanceof BookmarkStartCopy) && !(child instanceof BookmarkEndCopy) && child instanceof OffsetMarker) {
            }
          }
        }
      }
      com.valroro.text.MutableString endStyleId = paragraph.getEndName();
      // An empty end name falls back to the paragraph style id. With neither, no mark style is
      // created unless sectionRef needs one.
      if (com.valroro.datetime.ArchiveCodec.isEmptyString(endStyleId)) {
        endStyleId = styleId;
      }
      CharacterProps markStyle;
      if (!com.valroro.datetime.ArchiveCodec.isEmptyString(endStyleId)) {
        markStyle = container.ensureOwnFormat();
        StyleEntry2 style = ShapeConverter.findStyleByName(context, endStyleId);
        if (style != null) {
          markStyle.setRight(style);
        }
      } else {
        markStyle = null;
      }
      com.valroro.datetime.Element sectionRef = properties.getSectionRef();
      if (sectionRef != null) {
        {
          // sectionRef is read as run properties and applied to the paragraph mark style, which is
          // created here if no end style produced one.
          RunProperties runProperties = new RunProperties(null);
          runProperties.parent = sectionRef;
          runProperties.initialize(false);
          ShapeConverter.applyRunProperties(runProperties,
              markStyle == null ? container.ensureOwnFormat() : markStyle);
          if (runProperties != null) runProperties.release();
        }
      }
      if (!com.valroro.datetime.ArchiveCodec.isEmptyElements((com.valroro.text.ArrayValue) state.fieldStack)
          && outerFieldCell != null) {
        outerFieldCell.setNumbered(true);
      }
      // Layout is finished only after runs, fields and the mark style are in place.
      container.finishLayout();
    }
  }



    /**
     * Walks the run's contents in order and appends one output element per item to parentTextRun.
     * Open fields live on session.fieldStack, so a field may begin in one call and end in a later
     * one.
     */
    public static void addRunContents(DataCell parentTextRun, Run column,
                                      Paragraph parentParagraph, RevisionGroup run,
                                      NumberingDefinition2 splitAfter,
                                      int level, ShapeSelectionState session) {

        NodeList contents = column.getChildren();
        int contentCount = ArchiveCodec.size(contents);

        for (int i = 0; i < contentCount; i++) {
            ElementCursor content = (ElementCursor) ArchiveCodec.get(contents, i);
            ShapeContainer2 object = null;
            if (content.isText()) {
                // A text element with no text produces nothing. object stays null, so the element
                // gets no source link and joins no run group.
                if (content.hasText()) {
                    object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                    convertRun((TextRunBase) object, content, level, session);
                }
            } else if (content.isDrawing()) {
                ShapeWrapper drawing = content.shape;
                PictureShape frame;
                // isFloating answers whether the drawing sits inline (a wp:inline, or VML without
                // a z-index); its name does not describe its body.
                if (drawing.isPicture()) {
                    if (drawing.isFloating()) {
                        object = buildShape(parentTextRun, content, session);
                    } else {
                        object = createShape(parentTextRun, content, session);
                    }
                } else if (drawing.hasChart()) {
                    if (drawing.isFloating()) {
                        frame = parentTextRun.newPictureAt(Integer.MAX_VALUE);
                        object = frame;
                        convertExtent(drawing, frame);

                        ShapeRoot chart = loadRelatedPicture(object, content, session);
                        frame.setShape(chart);
                        // The frame now holds the chart, so this method drops its own reference.
                        // The diagram below follows the same pattern.
                        if (chart != null) {
                            chart.release();
                            chart = null;
                        }
                    } else {
                        object = parentTextRun.addNumberedField();
                        attachPart((NumberedField) object, content, session);
                    }
                } else if (drawing.hasDiagram()) {
                    if (drawing.isFloating()) {
                        frame = parentTextRun.newPictureAt(Integer.MAX_VALUE);
                        object = frame;
                        convertExtent(drawing, frame);

                        LayoutGroup diagram = createDiagram(object, content, session);
                        frame.setShape(diagram);
                        if (diagram != null) {
                            diagram.release();
                            diagram = null;
                        }
                    } else {
                        object = parentTextRun.addNumberedField();
                        importShape((NumberedField) object, content, session);
                    }
                } else if (drawing.isFloating()) {
                    frame = parentTextRun.newRectAt(Integer.MAX_VALUE);
                    object = frame;
                    convertExtent(drawing, frame);
                    applyShapeFrame(frame, content, session);
                } else {
                    object = parentTextRun.addNumberedField();
                    buildRectangleShape((NumberedField) object, content, session);
                }
            } else if (content.isBreak()) {
                if (ArchiveCodec.equalsText(content.breakType, "column")) {
                    object = parentTextRun.newRecordContainerAt(Integer.MAX_VALUE);
                } else if (ArchiveCodec.equalsText(content.breakType, "page")) {
                    object = parentTextRun.newListItemAt(Integer.MAX_VALUE);
                } else {
                    // Break types other than column and page become a single U+2028 line separator
                    // in a text run of their own.
                    object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                    ((TextRunBase) object).appendChar('\u2028');
                }
            } else if (content.isTab()) {
                object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                ((TextRunBase) object).appendChar('\t');
            } else if (content.isNoBreakHyphen()) {
                object = parentTextRun.addTextRun(Integer.MAX_VALUE);
                ((TextRunBase) object).appendChar('\u008a');
            } else if (content.isFieldChar()) {
                // open fields are kept on a stack until their end marker
                if (ArchiveCodec.equalsText(content.fieldCharType, "begin")) {
                    object = parentTextRun.addField();
                    ArchiveCodec.push(session.fieldStack, object, true);
                } else if (ArchiveCodec.equalsText(content.fieldCharType, "separate")) {
                    ((ComplexField) ArchiveCodec.peek(session.fieldStack)).getResultParagraph();
                } else {
                    // Any field character that is neither begin nor separate is treated as an end
                    // and closes the innermost open field.
                    ArchiveCodec.pop(session.fieldStack, true);
                }
            } else if (content.isFieldInstruction()) {
                // Precondition: a begin marker has already pushed a field. The instruction belongs
                // to the innermost open field.
                ComplexField field = (ComplexField) ArchiveCodec.peek(session.fieldStack);
                // When the field already has a first result paragraph, the instruction is kept as
                // text in it. Only otherwise is it parsed to set the field type.
                DataCell result = field.resultRun != null ? field.getResultParagraph() : null;
                if (result != null) {
                    TextRunBase textRun = result.addTextRun(Integer.MAX_VALUE);

                    MutableString instruction = content.element.getValue(true);
                    textRun.setText(instruction);
                    if (instruction != null) {
                        instruction.release();
                        instruction = null;
                    }
                } else {
                    MutableString instruction = content.element.getValue(true);
                    int fieldType = ArchiveCodec.indexOfText(instruction, "PAGEREF");
                    if (fieldType != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_page_ref);
                        // The offset skips the seven letters of PAGEREF and the one space after
                        // them, so "PAGEREF bm1" yields "bm1". Any switches after the name stay in
                        // the argument.
                        MutableString bookmarkName = ArchiveCodec.substring(instruction, fieldType + 8);
                        field.setHyperlinkBookmark(bookmarkName);
                        if (bookmarkName != null) {
                            bookmarkName.release();
                            bookmarkName = null;
                        }
                    } else if (ArchiveCodec.indexOfText(instruction, "PAGE") != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_page_number);
                    } else if (ArchiveCodec.indexOfText(instruction, "TOC") != -1) {
                        field.setFieldType(DocumentEnums.FieldType._ft_toc);
                    }
                    if (instruction != null) {
                        instruction.release();
                        instruction = null;
                    }
                }
            } else if (content.isFootnoteReference()) {
                object = parentTextRun.addComment(false);
                MutableString noteId = ArchiveCodec.fromInt(content.noteId, 0);
                NoteEntry footnote = ((DocumentEditor) session.target).footnotePart.findNote(noteId);
                if (noteId != null) noteId.release();
                convertContent((Comment) object, footnote, session);
            } else if (content.isMarker()) {
                object = parentTextRun.addMarker();
            } else if (content.isIgnored()) {

            } else if (content.isEndnoteReference()) {
                object = parentTextRun.addComment(true);
                MutableString noteId = ArchiveCodec.fromInt(content.noteId, 0);
                NoteEntry footnote = ((DocumentEditor) session.target).endnotePart.findNote(noteId);
                if (noteId != null) noteId.release();
                convertContent((Comment) object, footnote, session);
            } else if (content.isUnsupported()) {

            }

            // Field separators, field ends, field instructions, and ignored and unsupported
            // elements leave object null and are skipped here.
            if (object != null) {
                object.setRefs(column, content);
            }

            // Only text runs join the run group, including those made for tabs, line breaks and
            // hyphens. Fields, notes, markers, shapes, and column and page breaks never do.
            if (run != null && (object instanceof TextRunBase)) {
                setGroupChild(run, (TextRunBase) object);
            }
        }
    }

    /**
     * Fills a footnote or endnote made by addRunContents with the paragraphs of its source note,
     * one DataCell per paragraph appended to the note. A note that was not found stays empty.
     */
    public static void convertContent(Comment note, NoteEntry source, ShapeSelectionState session) {
        if (note == null || source == null)
            return;
        for (int i = 0, n = source.getChildCount(); i < n; i++) {
            NodeAdapter node = source.childAt(i);
            if (node instanceof Paragraph) {
                DataCell paragraph = new DataCell(true);
                note.insertChild(paragraph, Integer.MAX_VALUE);
                paragraph.bindSource(node);
                convertParagraph(paragraph, (Paragraph) node, session, false);
                paragraph.release();
            }
        }
    }

    /**
     * Converts a section's block content and then applies its page setup to the resulting writer.
     */
    public static void applyStyleProperties(SectionPage chartStyle,
                                            Section styleDefinition,
                                            ShapeSelectionState session) {
        // The holder starts with chartStyle, but page setup is applied to whatever it holds after
        // convertBlockContent, which may be a different writer.
        CellHolder paragraphProps = new CellHolder(chartStyle);
        convertParagraphs(paragraphProps, styleDefinition, session, false);

        applyParagraphProperties(
                (SectionPage) paragraphProps.getCell(),
                styleDefinition.getSection(), session);
    }

    /**
     * Copies section page setup onto chartStyle. Each group is applied only when the source
     * reports it present, so absent settings leave the writer's values as they were. Every holder
     * and string taken here is released, whether or not its group was present.
     */
    public static void applyParagraphProperties(
            SectionPage chartStyle, SectionProperties paraStyleDef,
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
                DoubleBoundsAtom mPageSize = chartStyle.ensureHeader();
                mPageSize.setFirst(w);
                mPageSize.setSecond(h);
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
                chartStyle.setHeaderPosition((short) headerValue.toInt() / 1440.0);
            }

            if (!ArchiveCodec.isEmpty(footerValue)) {
                chartStyle.setFooterPosition((short) footerValue.toInt() / 1440.0);
            }

            if (!ArchiveCodec.isEmpty(gutterValue)) {
                chartStyle.setIndent((short) gutterValue.toInt() / 1440.0);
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
                // The page's margins are its footer spacing: left and right in points, top and
                // bottom in lines; applyIndent then adds the gutter.
                ParagraphSpacing mPageMargins;
                mPageMargins = chartStyle.ensureFooter();
                mPageMargins.setLeft(left);
                mPageMargins.setRight(right);
                mPageMargins.setSpaceBeforeLines(top);
                mPageMargins.setSpaceAfterLines(bottom);
                chartStyle.applyIndent();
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
            chartStyle.setOrientation(MathUtil.min(pageOrient.toInt(), 1));
        }

        // w:cols/@w:space, the space between columns, is the page's scale.
        MutableString headerText = paraStyleDef.getColumnSpace();
        if (!ArchiveCodec.isEmpty(headerText)) {
            chartStyle.setScale((short) headerText.toInt() / 1440.0);
        }

        // w:titlePg, read when the sectPr was bound: a different first page.
        if (paraStyleDef.titlePage) {
            chartStyle.setFirstPageDifferent(true);
        }

        MutableString breakType = paraStyleDef.getPageBordersOffset();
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

        MutableString mDisplayTypeValue = paraStyleDef.getPageBordersDisplay();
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

            chartStyle.setDisplayMode(mDisplayLocation);
        }

        CellHolder borderTop = new CellHolder();
        CellHolder borderLeft = new CellHolder();
        CellHolder borderBottom = new CellHolder();
        CellHolder borderRight = new CellHolder();

        // Each side is set only when its element is present. A missing side keeps whatever the
        // writer already had.
        if (paraStyleDef.getPageBorders(borderTop, borderBottom, borderLeft, borderRight)) {
            BorderProperties topValue = (BorderProperties) borderTop.getCell();
            BorderProperties leftValue = (BorderProperties) borderLeft.getCell();
            BorderProperties bottomValue = (BorderProperties) borderBottom.getCell();
            BorderProperties rightValue = (BorderProperties) borderRight.getCell();

            if (topValue != null) {
                Border topBorder = DrawingXmlUtil.buildRun(chartStyle, topValue);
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
                Border leftBorder = DrawingXmlUtil.buildRun(chartStyle, leftValue);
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
                Border bottomBorder = DrawingXmlUtil.buildRun(chartStyle, bottomValue);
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
                Border rightBorder = DrawingXmlUtil.buildRun(chartStyle, rightValue);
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

        applyFrameBorders(chartStyle, paraStyleDef, session);

        {
            // The page's style is the document grid (w:docGrid) read with the sectPr.
            chartStyle.setStyle(paraStyleDef.getDocGrid());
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
                    chartStyle.setSectionIndex(formatValue.toInt());

                    chartStyle.setFlagged(true);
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

        // The rest of w:cols: the number of columns is the page's rowCount, the line between them
        // (sep) its visible flag.
        MutableString sectionValue = paraStyleDef.getColumnCount();
        if (!ArchiveCodec.isEmpty(sectionValue)) {
            {
                chartStyle.setRowCount(sectionValue.toInt());
            }

        }
        sectionValue = paraStyleDef.getColumnSeparator();
        if (!ArchiveCodec.isEmpty(sectionValue)) {
            chartStyle.setVisible(ArchiveCodec.equalsText(sectionValue, "1") || ArchiveCodec.equalsText(sectionValue, "true")
                    || ArchiveCodec.equalsText(sectionValue, "on"));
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
        // The w:tblPr is read like the one of a table style (applyTablePropertiesToWriter).
        TablePropertiesReader tableProps = table.getProperties();
        if (tableProps != null) {
            applyTablePropertiesToWriter(tableProps, tableWriter);
        }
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
            TableRow2 rowLayoutWriter = row.createRow(Integer.MAX_VALUE);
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
                ArchiveCodec.clearList(gridProps.source.children);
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
        CellHolder characterProps = new CellHolder(cell);
        convertParagraphs(characterProps, para, session, true);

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
        Element gridSpanElem;
        if (props.properties != null) {
            gridSpanElem = props.properties.getChild("w:gridSpan", 0);
            if (gridSpanElem != null) {
                // Without a gridSpan element the cell spans one column.
                colSpan = AttributeUtil.getIntAttributeDefault(gridSpanElem, "w:val");
            }
        }

        cellDescriptor.setSpan(colSpan);
        cellDescriptor.setSpan(colSpan);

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
                CellHolder widthType = new CellHolder();
                gridSpanElem.readAttribute("w:type", widthType);

                MutableString widthTypeStr = (MutableString) widthType.getValue();
                if (!ArchiveCodec.isEmpty(widthTypeStr)) {
                    // An auto width sets neither flag and leaves both widths at zero.
                    if (ArchiveCodec.equalsText(widthTypeStr, "auto")) {
                        baseColumnWidth = false;
                        columnWidthInTwips = false;
                    } else {
                        if (ArchiveCodec.equalsText(widthTypeStr, "dxa")) {
                            columnWidthInTwips = true;
                            // dxa widths are twips and are held in a short.
                            widthTwips = (short) AttributeUtil.getIntAttributeDefault(
                                    gridSpanElem, "w:w");
                        } else if (ArchiveCodec.equalsText(widthTypeStr, "pct")) {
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
                CellHolder val = new CellHolder();
                props.verticalMerge.readAttribute("w:val", val);
                restartValue = (MutableString) val.getValue();

                // Any vMerge value other than "restart" marks the cell as continuing the merge
                // from the row above.
                boolean preserveRowSpan = ArchiveCodec.equalsText(restartValue, "restart");
                if (!preserveRowSpan) {
                    cellDescriptor.setFlagged(true);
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
        DocumentEditor2 ctxt = run.getDocument();

        MutableString bookmarkName = ren.getText();
        TextBuilder text = ArchiveCodec.toBuilder(bookmarkName, false);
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
        applyNestedShape(ren, mFontStyle);

        RunProperties aer = ren.run.getProperties();
        if (aer != null) {
            bookmarkName = aer.getRStyle();
            if (!ArchiveCodec.isEmpty(bookmarkName)) {
                // An unknown style id leaves the formatting as read from the run itself.
                StyleEntry2 entry = findStyleByName(ctxt, bookmarkName);
                if (entry != null) {
                    ((BinaryExpr) mFontStyle).setRight(entry);
                }
            }

            if (bookmarkName != null) {
                bookmarkName.release();
                bookmarkName = null;
            }

        }

        run.setStyle(mFontStyle);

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
                                      CellHolder mFontStyle,
                                      CharacterProps hx,
                                      Element specVal,
                                      Element styleName,
                                      Element attributeDefault) {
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

        MutableString attrValue = mFontStyle.getText();
        if (attrValue != null) {
            if (ArchiveCodec.equalsText(attrValue, "b")) {
                boolean isBold = AttributeUtil.isTruthyValue(attrValue);
                hx.setBold(isBold);
            } else if (ArchiveCodec.equalsText(attrValue, "i")) {
                boolean isBold = AttributeUtil.isTruthyValue(attrValue);
                hx.setItalic(isBold);
            } else if (ArchiveCodec.equalsText(attrValue, "u")) {
                // A value of "none" sets nothing, leaving hx as it was.
                if (!ArchiveCodec.equalsString(attrValue, new MutableString("none"))) {
                    boolean isBold = AttributeUtil.isTruthyValue(attrValue);
                    hx.setUnderline(isBold);
                }
            }

            if (attrValue != null) {
                attrValue.release();
                attrValue = null;
            }
        }
    }

/**
 * Static readers that copy connector, line, fill, path and bounds data from shape XML into sinks
 * or engine objects. Each one returns whether it found anything.
 */


    /**
     * Reads the connector kind and the adjust angle. The result is true only when a connectortype
     * attribute is present.
     */
    public static boolean readConnectorStyle(ShapeWrapper shape, ConnectorSink typeSink, MutableDouble angleSink) {
        boolean found = false;
        if (typeSink != null) {
            typeSink.set(ConnectorType._ct_straight);
        }

        if (angleSink != null) {
            angleSink.set(0.0);
        }

        // The sinks are reset before any early exit, so a false result still leaves straight and
        // 0.0 in them. Drawing elements are not read by this method.
        if (shape.element == null || ((PathPattern) shape.element).equalsName("w:drawing")) {
            return false;
        }

        Element element = DrawingXmlUtil.resolveVmlShape(shape);
        if (element == null) {
            return false;
        }

        // One holder serves both attributes. Each value is detached before the holder is refilled,
        // and both texts and the holder are released at the end.
        CellHolder holder = new CellHolder();
        element.readAttribute("o:connectortype", holder);
        MutableString typeText = holder.detachAsText();

        element.readAttribute("adj", holder);
        MutableString adjText = holder.detachAsText();

        if (typeText != null) {
            if (ArchiveCodec.equalsText(typeText, "elbow")) {
                if (typeSink != null) {
                    typeSink.set(ConnectorType._ct_elbow);
                }
            } else if (ArchiveCodec.equalsText(typeText, "curved")) {
                if (typeSink != null) {
                    typeSink.set(ConnectorType._ct_curved);
                }
            }

            // Any connectortype value counts as found, including values other than elbow or
            // curved, which keep the straight default.
            found = true;
        }

        // An adj value is used only when it contains a comma after its first character; a single
        // value with no comma is ignored. On the 21600 scale, 10800 gives 0.5.
        if (adjText != null && ArchiveCodec.indexOfChar(adjText, ',') > 0) {
            int degrees = adjText.toInt();
            if (angleSink != null) {
                // adjust values are given in a 21600-unit coordinate space
                angleSink.set((double) degrees * 1.0 / 21600.0);
            }
        }

        if (typeText != null) {
            typeText.release();
        }

        if (adjText != null) {
            adjText.release();
        }

        if (holder != null) {
            holder.release();
        }

        return found;
    }

    /**
     * Reads outline width, colour, alpha and dash style from the element's spPr into the sinks; a
     * null sink is simply skipped. The result is true if any of width, solid fill or dash was
     * present.
     */
    public static boolean readLineStyle(
        Section section,
        Element element,
        ByteBuf colorSink,
        MutableDouble widthSink,
        StrokeStyle lineStyleSink,
        MutableDouble alphaSink) {
        MutableString tagName = element.getPrefix();
        boolean found = false;
        Element spPr = element.getChild(tagName, "spPr", 0);
        if (spPr != null) {
            Element line = spPr.getChild("a:ln", 0);
            // An outline with a:noFill is skipped entirely: the result is false and the sinks are
            // left untouched.
            if (line != null && line.getChild("a:noFill", 0) == null) {
                CellHolder holder = new CellHolder();
                line.readAttribute("w", holder);
                MutableString widthText = holder.detachAsText();
                if (widthText != null) {
                    // There are 12700 EMU per point, so w="25400" gives 2.0.
                    if (widthSink != null) {
                        // EMU to points
                        widthSink.set((double) widthText.toInt() / 12700.0);
                    }

                    if (widthText != null) {
                        widthText.release();
                    }

                    found = true;
                } else {
                    // A missing width only leaves false for now; a solid fill or a dash preset
                    // below still sets the result to true.
                    found = false;
                }

                Element solidFill = line.getChild("a:solidFill", 0);
                if (solidFill != null) {
                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                    // The colour is taken from the first child of solidFill, and alpha is read
                    // from that same colour element.
                    Element colorElement = (Element) ArchiveCodec.itemAt2(solidFill.getChildren(), 0);
                    if (colorSink != null) {
                        colorSink.set(ShapeBuilder.resolveColorElement(colorElement, (Element) null, layout));
                    }

                    if (layout != null) {
                        layout.release();
                    }

                    Element alpha = colorElement.getChild("a:alpha", 0);
                    if (alpha != null) {
                        alpha.readAttribute("val", holder);
                        MutableString alphaText = holder.detachAsText();
                        if (alphaSink != null) {
                            alphaSink.set(AttributeUtil.toFraction(alphaText));
                        }

                        if (alphaText != null) {
                            alphaText.release();
                        }
                    }

                    found = true;
                }

                Element prstDash = line.getChild("a:prstDash", 0);
                if (prstDash != null) {
                    prstDash.readAttribute("val", holder);
                    MutableString dashText = holder.detachAsText();
                    // Unrecognised dash presets fall back to solid. The style is written only when
                    // a sink is given.
                    if (ArchiveCodec.equalsText(dashText, "dot")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dotted);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "dash")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dashed);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "lgDash")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dashed_long);
                        }
                    } else if (ArchiveCodec.equalsText(dashText, "sysDot")) {
                        if (lineStyleSink != null) {
                            lineStyleSink.set(LineStyle._ls_dotted_round);
                        }
                    } else if (lineStyleSink != null) {
                        lineStyleSink.set(LineStyle._ls_solid);
                    }

                    if (dashText != null) {
                        dashText.release();
                    }

                    found = true;
                }

                if (holder != null) {
                    holder.release();
                }
            }
        }

        if (tagName != null) {
            tagName.release();
        }

        return found;
    }

    /**
     * For drawing elements, reads the outline of the wps:wsp shape: first the style reference
     * colour, then the explicit line properties.
     */
    public static boolean readShapeLine(
        Section section,
        ShapeWrapper shape,
        ByteBuf colorSink,
        MutableDouble widthSink,
        StrokeStyle lineStyleSink,
        MutableDouble alphaSink) {
        boolean found = false;
        // The value taken here is written back to shape.element before returning. An early return
        // added in between would skip that restore.
        Element element = DrawingXmlUtil.resolveDrawing(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            if (anchor != null) {
                Element graphic = anchor.getChild("a:graphic", 0);
                if (graphic != null) {
                    Element graphicData = graphic.getChild("a:graphicData", 0);
                    if (graphicData != null) {
                        Element wsp = graphicData.getChild("wps:wsp", 0);
                        if (wsp != null) {
                            // The style colour needs the section's header and footer context, so
                            // it is skipped when section is null.
                            if (section != null) {
                                Element style = wsp.getChild("wps:style", 0);
                                if (style != null) {
                                    Element lnRef = style.getChild("a:lnRef", 0);
                                    // The style's line reference colour is written first so that
                                    // an explicit colour read by readLineStyle afterwards replaces
                                    // it. A style colour alone does not make the result true.
                                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                    Element themeLine = (Element) ArchiveCodec.itemAt2(lnRef.getChildren(), 0);
                                    if (colorSink != null) {
                                        colorSink.set(ShapeBuilder.resolveColorElement(themeLine, (Element) null, layout));
                                    }

                                    if (layout != null) {
                                        layout.release();
                                    }
                                }
                            }

                            found = readLineStyle(section, wsp, colorSink, widthSink, lineStyleSink, alphaSink);
                        }
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Fills the diagram shape's fill from either a gradient or a pattern in the wsp properties.
     * The result is true when one of the two was applied.
     */
    public static boolean readShapeFill(Section section, DiagramShape2 diagramShape, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.resolveDrawing(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            if (anchor != null) {
                Element graphic = anchor.getChild("a:graphic", 0);
                if (graphic != null) {
                    Element graphicData = graphic.getChild("a:graphicData", 0);
                    if (graphicData != null) {
                        Element wsp = graphicData.getChild("wps:wsp", 0);
                        if (wsp != null) {
                            Element spPr = wsp.getChild("wps:spPr", 0);
                            if (spPr != null) {
                                Element gradFill = spPr.getChild("a:gradFill", 0);
                                // A gradient takes precedence: a pattern fill is read only when
                                // spPr has no a:gradFill.
                                if (gradFill != null) {
                                    Fill fill = diagramShape.ensureFill();
                                    fill.setType(FillKind._ft_gradient);

                                    GradientFill gradient = fill.ensureGradient();
                                    // rotWithShape defaults to true when absent, and scaled below
                                    // defaults to false.
                                    gradient.setEnabled(gradFill.getBooleanAttribute("rotWithShape", true));
                                    Element lin = gradFill.getChild("a:lin", 0);
                                    int angle;
                                    if (lin != null) {
                                        gradient.setSpreadMode(GradientType._gs_linear);
                                        angle = lin.getAttributeIndex("ang");
                                        // An index of -1 counts as absent and leaves the angle
                                        // unset. Otherwise 5400000 gives 90 degrees.
                                        if (angle != -1) {
                                            // angle is stored in 60000ths of a degree
                                            gradient.setAngle((double) angle / 60000.0);
                                        }

                                        gradient.setMirrored(lin.getBooleanAttribute("scaled", false));
                                    } else {
                                        Element path = gradFill.getChild("a:path", 0);
                                        if (path != null) {
                                            // Path kinds other than circle, rect or shape leave
                                            // the spread mode unchanged.
                                            MutableString pathType = path.getAttributeValue("path");
                                            if (ArchiveCodec.equalsText(pathType, "circle")) {
                                                gradient.setSpreadMode(GradientType._gs_radial);
                                            } else if (ArchiveCodec.equalsText(pathType, "rect")) {
                                                gradient.setSpreadMode(GradientType._gs_rectanguar);
                                            } else if (ArchiveCodec.equalsText(pathType, "shape")) {
                                                gradient.setSpreadMode(GradientType._gs_path);
                                            }

                                            if (pathType != null) {
                                                pathType.release();
                                            }

                                            Element fillToRect = path.getChild("a:fillToRect", 0);
                                            if (fillToRect != null) {
                                                MutableString leftText = fillToRect.getAttributeValue("l");
                                                double insetLeft = AttributeUtil.toFraction(leftText);
                                                if (leftText != null) {
                                                    leftText.release();
                                                }

                                                MutableString topText = fillToRect.getAttributeValue("t");
                                                double insetTop = AttributeUtil.toFraction(topText);
                                                if (topText != null) {
                                                    topText.release();
                                                }

                                                MutableString rightText = fillToRect.getAttributeValue("r");
                                                double insetRight = AttributeUtil.toFraction(rightText);
                                                if (rightText != null) {
                                                    rightText.release();
                                                }

                                                MutableString bottomText = fillToRect.getAttributeValue("b");
                                                double insetBottom = AttributeUtil.toFraction(bottomText);
                                                if (bottomText != null) {
                                                    bottomText.release();
                                                }

                                                // Upper-left is the fallback for any inset
                                                // combination not matched below. The comparisons are
                                                // exact, so all four fractions must be exactly 0.5
                                                // for a centred origin.
                                                GradientPosition origin = GradientPosition._gdt_upper_left;
                                                if (insetLeft == (double) 0.50F && insetTop == (double) 0.50F && insetRight == (double) 0.50F && insetBottom == (double) 0.50F) {
                                                    origin = GradientPosition._gdt_centered;
                                                } else if (insetLeft == (double) -1.0F && insetTop == (double) 1.0F && insetRight == (double) 0.0F && insetBottom == (double) 0.0F) {
                                                    origin = GradientPosition._gdt_upper_left;
                                                } else if (insetLeft == (double) 0.0F && insetTop == (double) 1.0F && insetRight == (double) 1.0F && insetBottom == (double) 0.0F) {
                                                    origin = GradientPosition._gdt_upper_right;
                                                } else if (insetLeft == (double) 1.0F && insetTop == (double) 0.0F && insetRight == (double) 0.0F && insetBottom == (double) 1.0F) {
                                                    origin = GradientPosition._gdt_lower_left;
                                                } else if (insetLeft == (double) 0.0F && insetTop == (double) 0.0F && insetRight == (double) 1.0F && insetBottom == (double) 1.0F) {
                                                    origin = GradientPosition._gdt_lower_right;
                                                }

                                                gradient.setOrigin(origin);
                                            }
                                        }
                                    }

                                    Element gsList = gradFill.getChild("a:gsLst", 0);
                                    // One layout is shared by the colour lookups of all stops and
                                    // is released after the loop.
                                    ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                    // The angle variable is reused here to hold the stop count.
                                    angle = ArchiveCodec.countItems(gsList.getChildren());

                                    for (int index = 0; index < angle; ++index) {
                                        Element gs = (Element) ArchiveCodec.itemAt2(gsList.getChildren(), index);
                                        // Only a:gs children become stops; other children are
                                        // counted but skipped. Each stop takes its position from
                                        // pos and its colour from its first child.
                                        if (((PathPattern) gs).equalsName("a:gs")) {
                                            MutableString posText = gs.getAttributeValue("pos");
                                            gradient.addStop(
                                                AttributeUtil.toFraction(posText),
                                                ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(gs.getChildren(), 0), (Element) null, layout));
                                            if (posText != null) {
                                                posText.release();
                                            }
                                        }
                                    }

                                    if (layout != null) {
                                        layout.release();
                                    }

                                    found = true;
                                } else {
                                    Element pattFill = spPr.getChild("a:pattFill", 0);
                                    if (pattFill != null) {
                                        Fill fill = diagramShape.ensureFill();
                                        fill.setType(FillKind._ft_pattern);

                                        FillTarget2 pattern = fill.ensurePattern();
                                        MutableString prstText = pattFill.getAttributeValue("prst");
                                        PatternType patternType = AttributeUtil.parsePatternType(prstText);
                                        if (prstText != null) {
                                            prstText.release();
                                        }

                                        pattern.setPatternType(patternType);
                                        ShapeLayout layout = new DocumentBodyNode(section.headerFooters);
                                        Element fgClr = pattFill.getChild("a:fgClr", 0);
                                        if (fgClr != null) {
                                            pattern.setForeColor(ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(fgClr.getChildren(), 0), (Element) null, layout));
                                        } else {
                                            // Fixed fallback colours are used when a:fgClr or
                                            // a:bgClr is absent.
                                            pattern.setForeColor(255);
                                        }

                                        Element bgClr = pattFill.getChild("a:bgClr", 0);
                                        if (bgClr != null) {
                                            pattern.setBackColor(ShapeBuilder.resolveColorElement((Element) ArchiveCodec.itemAt2(bgClr.getChildren(), 0), (Element) null, layout));
                                        } else {
                                            pattern.setBackColor(-256);
                                        }

                                        // The result is true whenever a:pattFill exists, whichever
                                        // release branch runs.
                                        if (layout != null) {
                                            layout.release();
                                            found = true;
                                        } else {
                                            found = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Walks the path string one character at a time and turns command letters into segments on the
     * shape's path builder. The translate and scale values are passed unchanged to every segment.
     */
    public static boolean readPathData(FreeformShape freeformShape, MutableString data, double translateX, double translateY, double scaleX, double scaleY) {
        PathBuilder pathBuilder = freeformShape.getPathBuilder();
        int length = ArchiveCodec.lengthOf(data);
        PathPointType lastCommand = PathPointType._ppt_path_point_invalid;
        TextBuilder token = ArchiveCodec.newStringBuilder();
        MutableDouble lastX = new MutableDouble(0.0);
        MutableDouble lastY = new MutableDouble(0.0);
        boolean relative = false;
        boolean skipFill = false;
        boolean skipAngleArc = false;
        boolean skipWedge = false;
        boolean skipQuadrant = false;

        for (int index = 0; index < length; ++index) {
            char ch = ArchiveCodec.charAt2(data, index);
            // After 'n' exactly one more character is consumed: 'f' turns the fill off, 's' turns
            // the stroke off, and any other character is dropped with no effect.
            if (skipFill) {
                if (ch == 'f') {
                    pathBuilder.fillMode = FormatMode._pfmt_none;
                } else if (ch == 's') {
                    pathBuilder.stroke = false;
                }

                skipFill = false;
            } else if (skipAngleArc) {
                skipAngleArc = false;
            } else if (skipWedge) {
                skipWedge = false;
            } else if (skipQuadrant) {
                skipQuadrant = false;
            } else if (ch == 'm') {
                // Each command letter first flushes the coordinates gathered so far under the
                // previous command, then records the new one, so the token always belongs to
                // lastCommand.
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_move_to;
                relative = false;
            } else if (ch == 'l') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_line_to;
                relative = false;
            } else if (ch == 'c') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_cubic_bez_to;
                relative = false;
            } else if (ch == 'x') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_close;
                relative = false;
            } else if (ch == 'e') {
                applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                relative = false;
                // 'e' flushes and then drops the builder reference, so the builder returned by
                // this flush is not kept and the next flush is handed null.
                pathBuilder = null;
            } else if (ch == 't') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_move_to;
                // 't', 'r' and 'v' mirror 'm', 'l' and 'c' with the relative flag set; lastX and
                // lastY carry the current point from one segment to the next.
                relative = true;
            } else if (ch == 'r') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_line_to;
                relative = true;
            } else if (ch == 'v') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_cubic_bez_to;
                relative = true;
            } else if (ch == 'n') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                // 'n', 'a', 'w' and 'q' clear the command but leave the relative flag as it was,
                // so coordinates that follow are flushed with no command.
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipFill = true;
            } else if (ch == 'a') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipAngleArc = true;
            } else if (ch == 'w') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipWedge = true;
            } else if (ch == 'q') {
                pathBuilder = applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
                lastCommand = PathPointType._ppt_path_point_invalid;
                skipQuadrant = true;
            } else {
                // Any character that is not a command letter, such as digits, signs, commas or
                // spaces, goes into the token for the next flush.
                if (token == null) {
                    token = new TextBuilder();
                }

                ArchiveCodec.appendChar(token, ch);
            }
        }

        // Coordinates after the last command letter are applied only by this final flush. An empty
        // string still makes this one call, with no command and an empty token.
        applyPathSegment(freeformShape, pathBuilder, lastCommand, token, lastX, lastY, relative, translateX, translateY, scaleX, scaleY);
        if (token != null) {
            token.release();
        }

        // The result is always true; malformed data gives no failure signal.
        return true;
    }

    /**
     * Marks the fill as empty when the drawing's shape properties hold a:noFill.
     */
    public static boolean readNoFill(DiagramShape2 diagramShape, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.resolveDrawing(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            // Either an anchor or an inline wrapper is enough to go on. The properties themselves
            // come from getShapeProperties.
            Element stream = anchor != null ? anchor : shape.getInlineElement();
            if (stream != null) {
                Element spPr = shape.getShapeProperties();
                if (spPr != null && spPr.getChild("a:noFill", 0) != null) {
                    // Only an explicit a:noFill changes the fill. Otherwise the fill is left as it
                    // is and false is returned.
                    diagramShape.ensureFill().setType(FillKind._ft_empty);
                    found = true;
                }
            }
        }

        shape.element = element;
        return found;
    }

    /**
     * Converts the a:xfrm offset and extent from EMU to inches and stores them as a position and a
     * far corner.
     */
    public static boolean readShapeBounds(EngineObject engineObject, ShapeWrapper shape) {
        boolean found = false;
        Element element = DrawingXmlUtil.resolveDrawing(shape);
        if (((PathPattern) shape.element).equalsName("w:drawing")) {
            Element anchor = shape.getAnchorElement();
            Element stream = anchor != null ? anchor : shape.getInlineElement();
            if (stream != null) {
                Element spPr = shape.getShapeProperties();
                if (spPr != null) {
                    Element xfrm = spPr.getChild("a:xfrm", 0);
                    if (xfrm != null) {
                        Element off = xfrm.getChild("a:off", 0);
                        Element ext = xfrm.getChild("a:ext", 0);
                        // A missing a:off or a:ext leaves that pair of values at 0.
                        double left = 0.0;
                        double top = 0.0;
                        double width = 0.0;
                        double height = 0.0;
                        // offsets and extents are in EMU; 914400 EMU per inch
                        if (off != null) {
                            MutableString xText = off.getAttributeValue("x");
                            MutableString yText = off.getAttributeValue("y");
                            // 1828800 EMU gives 2.0 inches.
                            left = (double) xText.toInt() / 914400.0;
                            top = (double) yText.toInt() / 914400.0;
                            if (xText != null) {
                                xText.release();
                            }

                            if (yText != null) {
                                yText.release();
                            }
                        }

                        if (ext != null) {
                            MutableString cxText = ext.getAttributeValue("cx");
                            MutableString cyText = ext.getAttributeValue("cy");
                            width = (double) cxText.toInt() / 914400.0;
                            height = (double) cyText.toInt() / 914400.0;
                            if (cxText != null) {
                                cxText.release();
                            }

                            if (cyText != null) {
                                cyText.release();
                            }
                        }

                        engineObject.setPosition(left, top);
                        // setExtent receives the right and bottom edges, not the size. With an
                        // offset of 914400 and cx of 1828800, the right edge is 3.0.
                        engineObject.setExtent(left + width, top + height);
                        // The result is true whenever a:xfrm exists, even if both of its children
                        // are missing.
                        found = true;
                    }
                }
            }
        }

        shape.element = element;
        return found;
    }

/**
 * Static helpers that turn OOXML drawing elements and settings into engine objects.
 */


    public static boolean applyTransform(ConnectorShape connectorShape
            , ShapeWrapper wrapper) {
        boolean res = false;
        com.valroro.datetime.Element oldElement = DrawingXmlUtil.resolveDrawing(wrapper);
        if (((PathPattern) wrapper.element).equalsName("w:drawing")) {
            com.valroro.datetime.Element drawingChild;
            // The anchor element is tried first, and the inline element only when there is no
            // anchor. Either one is enough to continue.
            if ((((drawingChild = wrapper.getAnchorElement()) != null) || ((drawingChild = wrapper.getInlineElement()) != null))) {
                com.valroro.datetime.Element pr = wrapper.getShapeProperties();
                if (pr != null) {
                    com.valroro.datetime.Element xfrm = pr.getChild("a:xfrm", 0);
                    if (xfrm != null) {
                        com.valroro.datetime.Element chOff = xfrm.getChild("a:chOff", 0);
                        com.valroro.datetime.Element chExt = xfrm.getChild("a:chExt", 0);
                        // Missing chOff or chExt leave these at 0, so the offset or the extent
                        // collapses to zero instead of failing.
                        double xOff = 0.0;
                        double yOff = 0.0;
                        double cx = 0.0;
                        double cy = 0.0;
                        if (chOff != null) {
                            com.valroro.text.MutableString xValue = chOff.getAttributeValue("x");
                            com.valroro.text.MutableString yValue = chOff.getAttributeValue("y");
                            // EMUs to inches (914400 per inch)
                            xOff = xValue.toInt() / 914400.0;
                            yOff = yValue.toInt() / 914400.0;
                            {
                                if (xValue != null)                                 xValue.release()                                ;
                                if (yValue != null)                                 yValue.release()                                ;
                            }
                        }
                        if (chExt != null) {
                            com.valroro.text.MutableString cxValue = chExt.getAttributeValue("cx");
                            com.valroro.text.MutableString cyValue = chExt.getAttributeValue("cy");
                            cx = cxValue.toInt() / 914400.0;
                            cy = cyValue.toInt() / 914400.0;
                            {
                                if (cxValue != null)                                 cxValue.release()                                ;
                                if (cyValue != null)                                 cyValue.release()                                ;
                            }
                        }
                        connectorShape.setOffset(xOff, yOff);
                        // setExtent receives the far corner, not the size. For example, offset 1
                        // in plus extent 2 in gives 3 in.
                        connectorShape.setExtent(xOff + cx, yOff + cy);
                        // This is true as soon as a:xfrm exists, even if both child elements are
                        // absent.
                        res = true;
                    }
                }
            }
        }
        // wrapper.element is put back to the value captured at the start on every path, including
        // when nothing is converted and res stays false.
        wrapper.element = oldElement;
        return res;
    }

    public static com.valroro.text.BytesValue loadPicture(DocumentEditor2 context
            , CellValue options, ExportOptions passwordInfo) {
        com.valroro.text.BytesValue res = null;
        // Any exception, including one from a null argument, is swallowed and the result stays
        // null.
        try {
            com.valroro.text.BytesValue fileBytes = ((ContentHolder) context.contentHolder).content.toBytes();
            com.valroro.text.MutableString password = passwordInfo.getPassword();
            // Re-encryption and conversion happen only when encryptPackage reports success;
            // otherwise the result is null.
            if (OfficeCrypt.encrypt(((ContentHolder) context.contentHolder).content.sourceDocument, fileBytes, password)) {
                OfficeCrypt.setPassword(((ContentHolder) context.contentHolder).content.sourceDocument, password);
                // Conversion reads sourceDocument after it has been re-encrypted with the
                // password.
                res = com.valroro.datetime.CompoundDocumentCodec.toDocument(((ContentHolder) context.contentHolder).content.sourceDocument, options);
            }
            else {
                res = null;
            }
            {
                if (fileBytes != null)                 fileBytes.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static DocumentEditor2 loadFromBlob(com.valroro.text.BytesValue blob
            , CellValue options, ExportOptions passwordInfo) {
        DocumentEditor2 res = null;
        try {
            DocumentEditor oc = new DocumentEditor();
            if (oc.loadFromStream(blob)) {
                res = fromModel(oc);
            }
            {
                // oc is released whether or not reading succeeded, after fromModel has built the
                // result.
                if (oc != null)                 oc.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static DocumentEditor2 loadFromSource(RecordReader source
            , CellValue options, ExportOptions passwordInfo) {
        DocumentEditor2 res = null;
        try {
            DocumentEditor oc = new DocumentEditor();
            if (oc.readPackage(source)) {
                res = fromModel(oc);
                // Only this path marks the context ready; loadFromBlob returns it without calling
                // setReady.
                if (res != null)                 res.setReady(true)                ;
            }
            {
                if (oc != null)                 oc.release()                ;
            }
        }
        catch (Exception ignored) {
        }
        return res;
    }

    public static AnimationTypes.ScriptStyle vertAlignFromInt(int verticalAlign) {
        AnimationTypes.ScriptStyle res;
        // This initial value is always overwritten by the switch.
        AnimationTypes.ScriptStyle t = AnimationTypes.ScriptStyle._dsss_normal;
        switch (verticalAlign) {
        case 0:
            t = AnimationTypes.ScriptStyle._dsss_normal;
            break;
        case 1:
            t = AnimationTypes.ScriptStyle._dsss_superscript;
            break;
        case 2:
            t = AnimationTypes.ScriptStyle._dsss_subscript;
            break;
        // Values other than 0, 1 and 2 map to the invalid style, not to normal.
        default:
            t = AnimationTypes.ScriptStyle._dsss_invalid;
            break;
        }
        res = t;
        return res;
    }

    public static AnimationTypes.Alignment parseJustification(final com.valroro.text.MutableString justStr) {
        AnimationTypes.Alignment res = AnimationTypes.Alignment._na_left;
        if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "left")) {
            res = AnimationTypes.Alignment._na_left;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "right")) {
            res = AnimationTypes.Alignment._na_right;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "both")) {
            res = AnimationTypes.Alignment._na_both;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "center")) {
            res = AnimationTypes.Alignment._na_center;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "distribute")) {
            res = AnimationTypes.Alignment._na_distribute;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "end")) {
            res = AnimationTypes.Alignment._na_end;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "highKashida")) {
            res = AnimationTypes.Alignment._na_highKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "lowKashida")) {
            res = AnimationTypes.Alignment._na_lowKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "mediumKashida")) {
            res = AnimationTypes.Alignment._na_mediumKashida;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "numTab")) {
            res = AnimationTypes.Alignment._na_numTab;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "start")) {
            res = AnimationTypes.Alignment._na_start;
        }
        else if (com.valroro.datetime.ArchiveCodec.equalsText(justStr, "thaiDistribute")) {
            res = AnimationTypes.Alignment._na_thaiDistribute;
        }
        // Any value not matched above falls back to left, the same as "left".
        return res;
    }

    public static NumberedField createShape(DataCell holder
            , ElementCursor cursor, ShapeSelectionState state) {
        NumberedField res = null;
        ShapeWrapper wrapper = cursor.shape;
        // Shape types must be registered before getShapeProperty reads state.shapeTypes.
        registerShapeTypes(wrapper.element, state);
        if (wrapper.getShapeElement() != null) {
            res = holder.addNumberedField();
            res.drawing = new DrawingProps(res);
            applyShapePositioning(res.drawing, wrapper, state);
            EngineObject shape;
            if (wrapper.isGroupShape()) {
                shape = new ConnectorShape(res.drawing, false);
            }
            else {
                com.valroro.text.MutableString geom = wrapper.getShapeProperty(state.shapeTypes);
                // With no geometry value, the shape is created as a complex shape.
                shape = EngineObject.create(geom == null ? TextEnums.ShapeKind.st_complex_shape : ShapeBuilder.toGeometryType(geom), geom, res.drawing);
                ShapeLayout2.clearCustomGeometry(shape);
            }
            // If no shape is created, res is still returned, with drawing properties but no shape.
            if (shape != null) {
                // The shape is added to the drawing before its properties, z-order and anchor are
                // converted.
                res.drawing.addShape(shape);
                if (shape instanceof DiagramShape2) {
                    resetShapeOutline((DiagramShape2) shape);
                }
                convertShapeProperties(shape, wrapper, state);
                setZOrder(wrapper, res);
                convertAnchoredShape(shape, cursor, state);
                if (shape instanceof DiagramShape2) {
                    // The watermark is centred before convertShape runs on the same shape.
                    centerWatermark((DiagramShape2) shape);
                    convertShape((DiagramShape2) shape, wrapper, state);
                }
                {
                    // The shape is released only after every step that uses it here.
                    if (shape != null)                     shape.release()                    ;
                }
            }
        }
        return res;
    }

    public static LayoutGroup createDiagram(final BaseValue parent
            , ElementCursor cursor, ShapeSelectionState state) {
        final DocumentEditor ooxParser = (DocumentEditor) state.target;
        com.valroro.datetime.Element r = cursor.shape.getDiagramElement();
        LayoutGroup res = null;
        // Without a diagram element, null is returned and no parts are loaded.
        if (r != null) {
            res = new LayoutGroup(parent);
            res.element = cursor.shape.element;
            setShapeBounds(res, cursor);
            RelationshipRegistrar relFiles = ooxParser.cursor;
            com.valroro.text.MutableString dataId = r.getAttributeValue("r:dm");
            com.valroro.text.MutableString layoutId = r.getAttributeValue("r:lo");
            com.valroro.text.MutableString quickStyleId = r.getAttributeValue("r:qs");
            com.valroro.text.MutableString colorsId = r.getAttributeValue("r:cs");
            // Relationship targets for the diagram parts are resolved against this base path.
            com.valroro.text.MutableString dir = new com.valroro.text.MutableString("/word");
            com.valroro.text.MutableString resId = relFiles.resolveTarget(dataId);
            {
                if (dataId != null)                 dataId.release()                ;
            }
            // Each relationship id is released once its target has been resolved, and resId is
            // reused for the later parts.
            res.dataModel = DataModel.load(ooxParser.loadPart(dir, resId), null);
            com.valroro.text.MutableString layoutResId = relFiles.resolveTarget(layoutId);
            {
                if (layoutId != null)                 layoutId.release()                ;
            }
            res.layout = LayoutDefinition.load(ooxParser.loadPart(dir, layoutResId), null);
            resId = relFiles.resolveTarget(quickStyleId);
            {
                if (quickStyleId != null)                 quickStyleId.release()                ;
            }
            res.quickStyle = DiagramLayoutDef.load(ooxParser.loadPart(dir, resId), null);
            resId = relFiles.resolveTarget(colorsId);
            {
                if (colorsId != null)                 colorsId.release()                ;
            }
            res.colors = DiagramDefinition.load(ooxParser.loadPart(dir, resId), null);
            DocumentBodyNode body = new DocumentBodyNode(ooxParser);
            com.valroro.text.MutableDouble x1 = new com.valroro.text.MutableDouble(0.0);
            com.valroro.text.MutableDouble y1 = new com.valroro.text.MutableDouble(0.0);
            com.valroro.text.MutableDouble x2 = new com.valroro.text.MutableDouble(0.0);
            com.valroro.text.MutableDouble y2 = new com.valroro.text.MutableDouble(0.0);
            res.getBounds(x1, y1, x2, y2);
            // Bounds are read back after applyFrameOffsets. For example, x1 = 1 and x2 = 4 give
            // width 3.
            double width = x2.get() - x1.get();
            double height = y2.get() - y1.get();
            Bounds bounds = new Bounds();
            bounds.set(x1.get(), y1.get(), width, height);
            ShapeBuilder.applyLayoutGroup(res, bounds, body, null);
            {
                if (bounds != null)                 bounds.release()                ;
                if (body != null)                 body.release()                ;
            }
        }
        return res;
    }

    public static void applySectionProps(DocumentEditor2 context
            , DocumentEditor ooxParser) {
        DefaultStyles styles = ooxParser.getStyleSheet().docDefaults;
        CharacterProperties markerProps = null;
        CharacterProps charStyle = new CharacterProps();
        // This is the baseline used when the style sheet has no run defaults; applyRunDefaults may
        // override it.
        charStyle.setFontSize(10.0, 1.0);
        if (styles != null) {
            RunProperties rprA = styles.getRunProps();
            if (rprA != null)                 applyRunProperties(rprA, charStyle)                ;
            NumberingDoc numbering = styles.getParagraphProps();
            // markerProps stays null unless numbering is present, and null is what applyDefaults
            // then receives.
            if (numbering != null) {
                markerProps = new CharacterProperties();
                applyParagraphProperties(context, ooxParser, numbering, markerProps);
            }
        }
        context.applyDefaults(charStyle, markerProps);
        {
            if (charStyle != null)             charStyle.release()            ;
            if (markerProps != null)             markerProps.release()            ;
        }
        // Settings are applied after the defaults.
        context.setSettings(ooxParser.loadSettingsPart());
    }

    public static void applyPadding(DocumentEditor2 context
            , DocumentEditor parser, ShapeSelectionState state) {
        NoOpFrame f = parser.bodyPart2;
        if (f != null) {
            com.valroro.text.MutableString top = f.getTop();
            // Empty values leave the context unchanged. Only top and right are read from the
            // frame.
            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(top))             context.setTop(top)            ;
            com.valroro.text.MutableString right = f.getRight();
            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(right))             context.setRight(right)            ;
        }
    }

    /**
     * A floating diagram: like buildRectangleShape, the field gets a drawing placed from the
     * anchor, here holding the diagram createDiagram reads, and its z-order. The drawing takes
     * over the diagram reference.
     */
    public static void importShape(NumberedField field, ElementCursor cursor, ShapeSelectionState state) {
        field.drawing = new DrawingProps(field);
        applyShapePositioning(field.drawing, cursor.shape, state);
        LayoutGroup diagram = createDiagram(field.drawing, cursor, state);
        field.drawing.setShape(diagram);
        setZOrder(cursor.shape, field);
    }

    public static void attachPart(final NumberedField frame
            , ElementCursor cursor, final ShapeSelectionState state) {
        DrawingProps grp = new DrawingProps(frame);
        applyShapePositioning(grp, cursor.shape, state);
        // The frame's item is the chart the drawing refers to, read with the group as its owner.
        ShapeRoot item = loadRelatedPicture(grp, cursor, state);
        // The item is released only after it has been added to the group.
        grp.addShape(item);
        {
            if (item != null)             item.release()            ;
        }
        // The frame gets its drawing only once the group is fully populated.
        frame.drawing = grp;
    }

    /**
     * Reads a leading number followed by a colour, and adds one gradient stop. The first character
     * that is not a digit or '.' ends the number, and the text after it is the colour. For
     * example, "0.25 x" gives a stop at 0.25. An empty or all-digit string adds no stop. A second
     * '.' restarts the fraction at tenths.
     */
    public static void parseFixedPoint(GradientFill fill, final com.valroro.text.MutableString fixStr) {
        double coeff = 0.0;
        double pow10 = 0.0;
        boolean intPart = true;
        int len = com.valroro.datetime.ArchiveCodec.lengthOf(fixStr);
        for (int idx = 0; idx < len; idx++) {
            int ch = com.valroro.datetime.ArchiveCodec.charAt2(fixStr, idx);
            if (Character.isDigit((char) ch)) {
                double dig = ch - '0';
                if (intPart) {
                    coeff = coeff * 10.0 + dig;
                }
                else {
                    coeff += dig * pow10;
                    pow10 /= 10.0;
                }
            }
            else {
                if (ch == '.') {
                    intPart = false;
                    pow10 = 0.1;
                }
                else {
                    // a trailing 'f' marks a 16.16 fixed-point value
                    if (ch == 'f') {
                        // The 'f' also ends the number. For example, "32768f" gives 32768 / 65536
                        // = 0.5.
                        coeff = coeff / 65536.0;
                    }
                    // The colour text starts one character after the terminator, so the terminator
                    // itself is never part of the colour. 0xffffff00 is the value used when the
                    // text does not parse.
                    com.valroro.text.TextBuilder color = com.valroro.datetime.ArchiveCodec.charValueAt(fixStr, idx + 1);
                    com.valroro.datetime.ArchiveCodec.trimText(color);
                    fill.addStop(coeff, AttributeUtil.parseColor(color, 0xffffff00));
                    {
                        if (color != null)                         color.release()                        ;
                    }
                    break;
                }
            }
        }
    }

    public static void centerWatermark(DiagramShape2 out) {
        if (out.getTextKind() == TextEnums.TextKind._watermark_text) {
            MarginItem itemDoc = out.getDocument(false);
            if (itemDoc != null) {
                TextCursor itemUp = itemDoc.getContent().getStartCursor();
                itemUp.getParagraph().getOrCreateParaProps().setAlignment(TextEnums.ParagraphAlignmentType._ta_center);
                {
                    if (itemUp != null)                     itemUp.release()                    ;
                }
            }
            {
                if (itemDoc != null)                 itemDoc.release()                ;
            }
            // The text body is disabled for every watermark, even when there is no document to
            // centre.
            out.getTextBody().setEnabled(false);
        }
    }

    public static void applyScale(PictureShape2 p
            , ShapeWrapper wrapper) {
        com.valroro.datetime.Element scaleElement = null;
        scaleElement = wrapper.getScaleElement();
        if (scaleElement != null) {
            double value = ShapeBuilder.readMeasure(scaleElement);
            // A scale of exactly 1.0 leaves the picture's scale untouched.
            if (value != 1.0)                 p.setOpacityValue(value)                ;
        }
    }

    public static void applyBounds(EngineObject handle, ShapeWrapper wrapper) {
        if ((handle != null) && (wrapper.getShapeElement() != null)) {
            com.valroro.text.ByteBuf hOff = new com.valroro.text.ByteBuf(0);
            com.valroro.text.ByteBuf vOff = new com.valroro.text.ByteBuf(0);
            wrapper.readOffset(hOff, vOff);
            com.valroro.text.ByteBuf width = new com.valroro.text.ByteBuf(0);
            com.valroro.text.ByteBuf height = new com.valroro.text.ByteBuf(0);
            wrapper.readSize(width, height);
            // The EMU values are turned into inches with 914400 per inch. For example, hOff 914400
            // with width 1828800 gives left 1.0 and right 3.0.
            double left = hOff.get() / 914400.0;
            double top = vOff.get() / 914400.0;
            double right = (hOff.get() + width.get()) / 914400.0;
            double bottom = (vOff.get() + height.get()) / 914400.0;
            if (handle instanceof DiagramShape2) {
                handle.setBounds(left, top, right, bottom);
            }
            else {
                // A handle that is not a DiagramShape2 must be a ConnectorShape. Only its position
                // is set here; the rest comes from applyTransformTo.
                ConnectorShape pg = (ConnectorShape) handle;
                pg.setPosition(left, top);
                setShapeBounds(wrapper, pg);
            }
        }
    }

    public static void applyShapeProperties(EngineObject handle
            , ShapeWrapper wrapper, Section section, ShapeSelectionState state) {
        // Any handle that is not a plain DiagramShape2 is cast to ConnectorShape in the else
        // branch. A handle of another type, or a null handle, fails there.
        if ((handle instanceof DiagramShape2) && !(handle instanceof ConnectorShape)) {
            DiagramShape2 shape = (DiagramShape2) handle;
            resetShapeOutline(shape);
            com.valroro.datetime.Element shEl = wrapper.getShapeElement();
            if (shEl != null) {
                convertRotationAndFlip(wrapper, shEl, handle);
            }
            // This is set even when shEl is null, which replaces any element the shape held
            // before.
            shape.element = shEl;
            if (shape instanceof FreeformShape) {
                convertShapePath((FreeformShape) shape, wrapper);
            }
            applyFill(section, shape, wrapper, state);
            com.valroro.text.MutableDouble alpha = new com.valroro.text.MutableDouble(1.0);
            if (wrapper.readFillOpacity(alpha)) {
                shape.setOpacity(alpha.get());
            }
            com.valroro.text.ByteBuf col = new com.valroro.text.ByteBuf(0x000000ff);
            com.valroro.text.MutableDouble lineWidth = new com.valroro.text.MutableDouble(1.0);
            com.valroro.o2.formula.DrawingTypes.StrokeStyle sst = new com.valroro.o2.formula.DrawingTypes.StrokeStyle(com.valroro.datetime.Constants.LineStyle._ls_solid);
            com.valroro.text.MutableDouble miter = new com.valroro.text.MutableDouble(1.0);
            com.valroro.datetime.Constants.TriState lineStat = wrapper.applyStrokeStyle(section, col, lineWidth, sst, miter);
            // When the shape gives no stroke, only a falsy "stroked" on the parent group's
            // v:shapetype turns the stroke off. A truthy or missing value leaves lineStat invalid,
            // so neither branch below calls setStroked.
            if (lineStat == com.valroro.datetime.Constants.TriState._invalid_bool) {
                // no stroke given: fall back to the parent's shape type
                BaseValue parentH = handle.getParent();
                if (parentH instanceof ConnectorShape) {
                    com.valroro.datetime.Element grpEl = ((ConnectorShape) parentH).element;
                    if (grpEl != null) {
                        com.valroro.datetime.Element tmpl = grpEl.getChild("v:shapetype", 0);
                        if (tmpl != null) {
                            com.valroro.text.MutableString stroked = tmpl.getAttributeValue("stroked");
                            if (!com.valroro.datetime.ArchiveCodec.isEmptyString(stroked)) {
                                if (!AttributeUtil.isTruthyValue(stroked))                                 lineStat = com.valroro.datetime.Constants.TriState._false                                ;
                            }
                            {
                                if (stroked != null)                                 stroked.release()                                ;
                            }
                        }
                    }
                }
            }
            if (lineStat == com.valroro.datetime.Constants.TriState._false) {
                shape.setStroked(false);
            }
            else {
                // Colour, width, line style and miter limit are pushed only when the stroke is
                // explicitly on. The defaults above serve just as starting values for readStroke.
                if (lineStat == com.valroro.datetime.Constants.TriState._true) {
                    shape.setStroked(true);
                    shape.setStrokeColor(col.get());
                    shape.setStrokeWidth(lineWidth.get());
                    shape.setStyleMode(sst.get());
                    shape.setOpacityValue(miter.get());
                    // Lines are left out here because their arrows are set further down, whatever
                    // the stroke state.
                    if ((shape instanceof ArrowedShape) && !(shape instanceof LineShape)) {
                        ArrowSpec asBeg = new ArrowSpec(com.valroro.datetime.Constants.ArrowType._as_none);
                        com.valroro.text.MutableDouble begW = new com.valroro.text.MutableDouble(0.0);
                        com.valroro.text.MutableDouble begL = new com.valroro.text.MutableDouble(0.0);
                        // For arrowed shapes other than lines, the start arrow maps to the head
                        // and the end arrow maps to the tail. Width and length are applied only
                        // when readStartArrow reports a value; otherwise the shape keeps its own
                        // arrows.
                        if (wrapper.readStartArrow(asBeg, begW, begL)) {
                            ((ArrowedShape) shape).setHeadArrow(asBeg.get());
                            ((ArrowedShape) shape).setHeadArrowWidth(begW.get());
                            ((ArrowedShape) shape).setHeadArrowLength(begL.get());
                        }
                        ArrowSpec asEnd = new ArrowSpec(com.valroro.datetime.Constants.ArrowType._as_none);
                        com.valroro.text.MutableDouble endW = new com.valroro.text.MutableDouble(0.0);
                        com.valroro.text.MutableDouble endL = new com.valroro.text.MutableDouble(0.0);
                        if (wrapper.readEndArrow(asEnd, endW, endL)) {
                            ((ArrowedShape) shape).setTailArrow(asEnd.get());
                            ((ArrowedShape) shape).setTailArrowWidth(endW.get());
                            ((ArrowedShape) shape).setTailArrowLength(endL.get());
                        }
                    }
                }
            }
            if (shape instanceof LineShape) {
                setLineEndpoints(wrapper, ((LineShape) shape));
            }
            if (shape instanceof LineShape) {
                com.valroro.text.MutableDouble toggleShape = new com.valroro.text.MutableDouble(0.0);
                if (wrapper.readAdjust(toggleShape, state.shapeTypes)) {
                    // The adjustment is scaled by 21600 and then by 4.6296. For example, 0.5 gives
                    // 21600 × 0.5 × 4.6296 = 49999.68, and 1.0 gives 99999.36.
                    double value = (21600.0 * toggleShape.get()) * 4.6296;
                    ((LineShape) shape).setAdjustment(value / 100000.0);
                }
                TextEnums.ConnectorSink shapeStyle = new TextEnums.ConnectorSink(TextEnums.ConnectorType._ct_straight);
                com.valroro.text.MutableDouble shadowAngle = new com.valroro.text.MutableDouble(0.0);
                if (readConnectorStyle(wrapper, shapeStyle, shadowAngle)) {
                    ((LineShape) shape).setConnectorType(shapeStyle.get());
                    ((LineShape) shape).setConnectorOffset(shadowAngle.get());
                }
                ArrowSpec asBeg = new ArrowSpec(com.valroro.datetime.Constants.ArrowType._as_none);
                com.valroro.text.MutableDouble begW = new com.valroro.text.MutableDouble(0.0);
                com.valroro.text.MutableDouble begL = new com.valroro.text.MutableDouble(0.0);
                // For a LineShape the mapping is reversed from the block above: the start arrow
                // read from the wrapper becomes the tail arrow, and the end arrow (below) becomes
                // the head arrow.
                if (wrapper.readStartArrow(asBeg, begW, begL)) {
                    ((LineShape) shape).setTailArrow(asBeg.get());
                    ((LineShape) shape).setTailArrowWidth(begW.get());
                    ((LineShape) shape).setTailArrowLength(begL.get());
                }
                ArrowSpec asEnd = new ArrowSpec(com.valroro.datetime.Constants.ArrowType._as_none);
                com.valroro.text.MutableDouble endW = new com.valroro.text.MutableDouble(0.0);
                com.valroro.text.MutableDouble endL = new com.valroro.text.MutableDouble(0.0);
                if (wrapper.readEndArrow(asEnd, endW, endL)) {
                    ((LineShape) shape).setHeadArrow(asEnd.get());
                    ((LineShape) shape).setHeadArrowWidth(endW.get());
                    ((LineShape) shape).setHeadArrowLength(endL.get());
                }
            }
            if (shape instanceof RoundRect) {
                com.valroro.text.MutableDouble toggleShape = new com.valroro.text.MutableDouble(0.0);
                if (wrapper.readRoundRectRadius(toggleShape)) {
                    ((RoundRect) shape).setRounding(true, toggleShape.get());
                }
            }
            if (shape instanceof Triangle) {
                com.valroro.text.MutableDouble toggleShape = new com.valroro.text.MutableDouble(0.0);
                if (wrapper.readAdjust(toggleShape, state.shapeTypes)) {
                    ((Triangle) shape).setRatio(toggleShape.get());
                }
            }
            // Text box conversion runs last, after geometry, fill and stroke are set.
            convertTextBox(shape, wrapper, state, section);
        }
        else {
            ConnectorShape pg = (ConnectorShape) handle;
            pg.element = wrapper.getShapeElement();
            convertGroup(pg, wrapper, pg.element, section, state);
        }
    }

    public static void applyFrameBorders(final SectionPage cp
            , final SectionProperties section, final ShapeSelectionState state) {
        com.valroro.text.MutableString leftRf = section.getDefaultHeaderId();
        com.valroro.text.MutableString topRf = section.getDefaultFooterId();
        com.valroro.text.MutableString rightRf = section.getFirstHeaderId();
        com.valroro.text.MutableString botRf = section.getFirstFooterId();
        com.valroro.text.MutableString shadowRf = section.getEvenHeaderId();
        com.valroro.text.MutableString betweenRf = section.getEvenFooterId();
        // parts without an own reference link to the previous section's part
        if ((leftRf != null) || (state.leftMaster != null)) {
            MasterRecord vp = cp.getLeftPart();
            if (leftRf != null) {
                loadImageRelationship(vp, leftRf, state);
            }
            else {
                vp.parent4 = state.leftMaster;
            }
            // The current part becomes the link target for the next section, whether it got its
            // own reference or was linked. Once any section supplies a reference for a side, every
            // later section gets that part too.
            state.leftMaster = vp;
        }
        if ((topRf != null) || (state.topMaster != null)) {
            MasterRecord vp = cp.getTopPart();
            if (topRf != null) {
                loadImageRelationship(vp, topRf, state);
            }
            else {
                vp.parent4 = state.topMaster;
            }
            state.topMaster = vp;
        }
        if ((rightRf != null) || (state.rightMaster != null)) {
            MasterRecord vp = cp.getRightPart();
            if (rightRf != null) {
                loadImageRelationship(vp, rightRf, state);
            }
            else {
                vp.parent4 = state.rightMaster;
            }
            state.rightMaster = vp;
        }
        if ((botRf != null) || (state.bottomMaster != null)) {
            MasterRecord vp = cp.getBottomPart();
            if (botRf != null) {
                loadImageRelationship(vp, botRf, state);
            }
            else {
                vp.parent4 = state.bottomMaster;
            }
            state.bottomMaster = vp;
        }
        if ((shadowRf != null) || (state.sourceMaster != null)) {
            MasterRecord vp = cp.getShadowPart();
            if (shadowRf != null) {
                loadImageRelationship(vp, shadowRf, state);
            }
            else {
                vp.parent4 = state.sourceMaster;
            }
            state.sourceMaster = vp;
        }
        if ((betweenRf != null) || (state.targetMaster != null)) {
            MasterRecord vp = cp.getBetweenPart();
            if (betweenRf != null) {
                loadImageRelationship(vp, betweenRf, state);
            }
            else {
                vp.parent4 = state.targetMaster;
            }
            state.targetMaster = vp;
        }
        // Section data is set after all border parts are attached or linked.
        // The section's start (w:type) is its page type; without one the page keeps nextPage.
        MutableString sectionType = section.getSectionTypeValue();
        if (!ArchiveCodec.isEmpty(sectionType)) {
            cp.setPageType(parseSectionType(sectionType));
        }
    }



    /**
     * Loads a document from a compound file opened with the path in options. The result is null
     * when options or the path is missing, when any stage yields nothing, or when an exception is
     * thrown.
     */
    public static DocumentEditor2 readTextRun(RecordReader reader, CellValue cellValue, ExportOptions options) {
        DocumentEditor2 doc = null;
        try {
            if (options != null && !ArchiveCodec.isEmptyString(options.getPassword())) {
                MutableString path = options.getPassword();
                SurfaceCache surface = CompoundDocumentCodec.loadDocument(reader, cellValue);
                if (surface != null) {
                    if (ShapeBuilder.applyImageFill(surface, path)) {
                        BytesValue packageBytes = OfficeCrypt.decrypt(surface, path);
                        if (packageBytes != null) {
                            DocumentEditor2 loaded = loadFromBlob(packageBytes, cellValue, options);
                            try {
                                if (loaded != null) {
                                    ((ContentHolder) loaded.contentHolder).content.sourceDocument = (SurfaceCache) (surface == null ? null : surface.retain());
                                }
                                // The decrypted package bytes are released once the document has
                                // been built from them. If this block throws, the loaded document
                                // is returned at once, ahead of the surface release.
                                packageBytes.release();
                                doc = loaded;
                            } catch (Exception e) {
                                return loaded;
                            }
                        }
                        else {
                            doc = null;
                        }
                    }
                    else {
                        // When applyImageFill rejects the path, a different status is recorded.
                        // The surface is still released below.
                        cellValue.setStatus(32770);
                    }
                    // The surface is released whether or not the image-fill check passed.
                    surface.release();
                }
            }
            else {
                // Without options or with an empty path, only the status is set and null is
                // returned.
                cellValue.setStatus(32768);
            }
        } catch (Exception e) {
            // Any failure leaves the result null
        }
        return doc;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.DropCapType parseDropCapType(MutableString value) {
        LayoutEnums.DropCapType result = LayoutEnums.DropCapType._ddct_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "drop")) result = LayoutEnums.DropCapType._ddct_drop;
            else if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.DropCapType._ddct_margin;
            else if (ArchiveCodec.equalsText(value, "none")) result = LayoutEnums.DropCapType._ddct_none;
        }
        return result;
    }

    /**
     * Works in two passes. The first creates an entry for each character, table and paragraph
     * style. The second links each entry to its base style and its next style by name. Linking
     * must wait until every entry exists, because a base or next style may come later in the list.
     */
    public static void importStyles(DocumentEditor2 target, DocumentEditor document) {
        NumberingDefinition2 sec;
        AnimationTypes.StyleType sType;
        StylesPart styles = document.getStyleSheet();
        int len = ArchiveCodec.countItems((ArrayValue) styles.styles);
        boolean added = false;
        for (int i = 0; i < len; i++) {
            sec = (NumberingDefinition2) ArchiveCodec.itemAt2(styles.styles, i);
            sType = AnimationTypes.StyleType._named_style_invalid;
            switch (sec.getKind()) {
                case _docx_style_character:
                    added = true;
                    sType = AnimationTypes.StyleType._named_style_character;
                    break;
                // A list style gets a type, but added stays false, so no entry is created for it.
                case _docx_style_list:
                    sType = AnimationTypes.StyleType._named_style_list;
                    break;
                case _docx_style_table:
                    added = true;
                    sType = AnimationTypes.StyleType._named_style_table;
                    break;
                case _docx_style_paragraph:
                    added = true;
                    sType = AnimationTypes.StyleType._named_style_paragraph;
                    break;
                default:
                    break;
            }
            if (added) {
                StyleEntry2 newStyle = new StyleEntry2(target);
                newStyle.setType(sType);
                newStyle.setName(sec.getName());
                newStyle.setNextName(sec.nextStyleName);
                newStyle.setSectionProps(sec);
                // Only a table style has table properties to fill, as paragraph and run properties below.
                if (newStyle.getTableProps() != null) {
                    applyTableCellProperties(target, document, sec, newStyle);
                }
                CharacterProperties sectionStyle = newStyle.getParaProps();
                if (sectionStyle != null) {
                    applyParagraphStyle(target, document, sec, sectionStyle);
                }
                CharacterProps runStyle = newStyle.getCharProps();
                if (runStyle != null) {
                    applyRunPropertiesFromParagraph(sec, runStyle);
                }
                // The local reference is released after the style has been added to the target.
                target.editor.addStyle(newStyle);
                if (newStyle != null) {
                    newStyle.release();
                }
            }
            // Resetting here keeps one section's kind from carrying over to the next one.
            added = false;
        }
        // Link each style to its base style and to its following style
        ArrayValue styleList = target.editor.getStyleList();
        len = ArchiveCodec.countItems(styleList);
        for (int i = 0; i < len; i++) {
            StyleEntry2 style = (StyleEntry2) ArchiveCodec.itemAt2(styleList, i);
            sec = style.getSectionProps();
            MutableString basedOnName = sec.getBasedOn();
            if (!ArchiveCodec.isEmptyString(basedOnName)) {
                // A base name or next name that matches no entry leaves that link unset.
                StyleEntry2 parent = findStyleByName(target, basedOnName);
                if (parent != null) {
                    style.setParent(parent);
                }
            }
            basedOnName = sec.getNextStyleName();
            if (!ArchiveCodec.isEmptyString(basedOnName)) {
                StyleEntry2 next = findStyleByName(target, basedOnName);
                if (next != null) {
                    style.setNext(next);
                }
            }
        }
        // The style found by paragraph type becomes the default. A table style with no base is
        // then given it as parent, and only when such a paragraph style exists.
        StyleEntry2 paraStyle = findStyleByType(target, AnimationTypes.StyleType._named_style_paragraph);
        if (paraStyle != null) {
            target.editor.setDefaultParagraphStyle(paraStyle);
            StyleEntry2 tableStyle = findStyleByType(target, AnimationTypes.StyleType._named_style_table);
            if (tableStyle != null && tableStyle.getParent() == null) {
                tableStyle.setParent(paraStyle);
            }
        }
    }

    public static void importEvenOddHeaders(DocumentEditor2 target, DocumentEditor document, ShapeSelectionState context) {
        XmlDeclaration settings = document.loadSettingsPart();
        if (settings != null) {
            Element evenOdd = settings.standaloneAttrs.findChild("w:evenAndOddHeaders", 0);
            if (evenOdd != null) {
                // If w:evenAndOddHeaders is absent, the current setting is left unchanged.
                target.editor.setEvenAndOddHeaders(AttributeUtil.readFlag(evenOdd, "val"));
            }
        }
    }

    public static void convertShape(EngineObject shape, ShapeSource source, ShapeSelectionState context) {
        // Frame properties are read before the content is created, because createFrameContent
        // works from the frame. The wrapper is applied last, after shape.frame is set.
        ShapeFrame frame = new ShapeFrame(shape);
        ShapeWrapper wrapper = source.wrapper;
        readFrameProperties(frame, wrapper, context);
        FrameContent content = createFrameContent(frame, source, context);
        frame.setContent(content);
        if (content != null) {
            // The local reference to the content is released once the frame holds it.
            content.release();
        }
        shape.frame = frame;
        applyBounds(shape, wrapper);
    }

    /** How the shape sits in the text (floating, wrapping) and its bounds in inches, from the wrapper's offset and size in EMUs. */
    public static void readFrameProperties(ShapeFrame frame, ShapeWrapper wrapper, ShapeSelectionState context) {
        frame.floating = wrapper.isFloating();
        frame.wrapping = wrapper.getWrapping();
        ByteBuf hOff = new ByteBuf(0);
        ByteBuf vOff = new ByteBuf(0);
        wrapper.readOffset(hOff, vOff);
        ByteBuf width = new ByteBuf(0);
        ByteBuf height = new ByteBuf(0);
        wrapper.readSize(width, height);
        frame.left = hOff.get() / 914400.0;
        frame.top = vOff.get() / 914400.0;
        frame.right = (hOff.get() + width.get()) / 914400.0;
        frame.bottom = (vOff.get() + height.get()) / 914400.0;
    }

    /** The frame's content: the shape's text box (w:txbxContent); null when the shape holds none. */
    public static FrameContent createFrameContent(ShapeFrame frame, ShapeSource source, ShapeSelectionState context) {
        Element box = source.wrapper.getTextBox();
        return box != null ? new FrameContent(frame, box) : null;
    }

    /** An embedded object's drawing: its bounds in inches (left, top, right, bottom) and its extent in twips. */
    public static class DrawingObject {
        public double left;
        public double top;
        public double right;
        public double bottom;
        public RecordTypes2.PointS extent = new RecordTypes2.PointS();

        public void setBounds(double left, double top, double right, double bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    public static void readDrawingExtent(DrawingObject drawing, ShapeWrapper element) {
        short dxa;
        short dya;
        Element docElement = element.getObjectElement();
        if (docElement != null) {
            ByteBuf px1 = new ByteBuf();
            ByteBuf py1 = new ByteBuf();
            ByteBuf px2 = new ByteBuf();
            ByteBuf py2 = new ByteBuf();
            element.readOffset(py1, px1);
            element.readSize(py2, px2);
            // Positions and sizes are in EMUs, 914400 per inch
            double xa = px1.getValue() / 914400.0;
            double ya = py1.getValue() / 914400.0;
            double xb = xa + px2.getValue() / 914400.0;
            // Bounds are in inches, since 914400 EMUs make one inch; an offset of 457200 gives
            // 0.5. This call passes the y values before the x values, while the a:xfrm path below
            // passes x first.
            drawing.setBounds(ya, xa, ya + py2.getValue() / 914400.0, xb);
            // The cast to short keeps only the low 16 bits, so a value above 32767 wraps to a
            // negative number. A value of -1 falls back to one derived from the size read above.
            short dxaOrig = (short) docElement.getAttributeIndex("w:dxaOrig");
            dxa = (dxaOrig == -1) ? DrawingXmlUtil.emuToTwips(py2.getValue()) : dxaOrig;
            short dyaOrig = (short) docElement.getAttributeIndex("w:dyaOrig");
            dya = (dyaOrig == -1) ? DrawingXmlUtil.emuToTwips(px2.getValue()) : dyaOrig;
            drawing.extent.x = dxa;
            drawing.extent.y = dya;
        } else {
            // On this path docElement is looked up first and stored into element.element at the
            // end. The w:drawing name test still sees the old element, and the store happens even
            // when that test fails.
            docElement = DrawingXmlUtil.resolveDrawing(element);
            if (((PathPattern) element.element).equalsName("w:drawing")) {
                Element pic = element.getInlineElement();
                // The inline element is preferred, and the anchor element is used only when there
                // is no inline one.
                if (pic == null) {
                    pic = element.getAnchorElement();
                }
                if (pic != null) {
                    Element graphic = pic.getChild(new MutableString("a:graphic"), 0);
                    if (graphic != null) {
                        Element graphicData = graphic.getChild(new MutableString("a:graphicData"), 0);
                        if (graphicData != null) {
                            Element pic2 = graphicData.getChild(new MutableString("pic:pic"), 0);
                            if (pic2 != null) {
                                Element spPr = pic2.getChild(new MutableString("pic:spPr"), 0);
                                if (spPr != null) {
                                    Element peakHeight = spPr.findChild("a:xfrm", 0);
                                    if (peakHeight != null) {
                                        // If a:off or a:ext is missing, its values stay zero, so
                                        // the bounds collapse to the origin or to a zero size.
                                        double xPo = 0.0;
                                        double yPo = 0.0;
                                        double wPo = 0.0;
                                        double hPo = 0.0;
                                        Element offs = peakHeight.findChild("a:off", 0);
                                        Element exts = peakHeight.findChild("a:ext", 0);
                                        if (offs != null) {
                                            MutableString xValue = offs.getAttribute("x");
                                            MutableString yValue = offs.getAttribute("y");
                                            xPo = xValue.toInt() / 914400.0;
                                            yPo = yValue.toInt() / 914400.0;
                                            if (xValue != null) {
                                                xValue.release();
                                            }
                                            if (yValue != null) {
                                                yValue.release();
                                            }
                                        }
                                        if (exts != null) {
                                            MutableString wValue = exts.getAttribute("cx");
                                            MutableString hValue = exts.getAttribute("cy");
                                            wPo = wValue.toInt() / 914400.0;
                                            hPo = hValue.toInt() / 914400.0;
                                            if (wValue != null) {
                                                wValue.release();
                                            }
                                            if (hValue != null) {
                                                hValue.release();
                                            }
                                        }
                                        drawing.setBounds(xPo, yPo, xPo + wPo, yPo + hPo);
                                        // The inch value is turned back into whole EMUs, rounding
                                        // half away from zero. For example, 1.25 inches gives
                                        // 1143000.
                                        int a = (int) ((wPo * 914400.0) < 0 ? ((wPo * 914400.0) - 0.5) : ((wPo * 914400.0) + 0.5));
                                        int b = (int) ((hPo * 914400.0) < 0 ? ((hPo * 914400.0) - 0.5) : ((hPo * 914400.0) + 0.5));
                                        dxa = DrawingXmlUtil.emuToTwips(a);
                                        dya = DrawingXmlUtil.emuToTwips(b);
                                        drawing.extent.x = dxa;
                                        drawing.extent.y = dya;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            element.element = docElement;
        }
    }

    public static LayoutEnums.HorzPositionRelativeTo parseHorzPositionRelativeTo(MutableString value) {
        LayoutEnums.HorzPositionRelativeTo result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_page;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_margin;
            else if (ArchiveCodec.equalsText(value, "page")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_page;
            else if (ArchiveCodec.equalsText(value, "text")) result = LayoutEnums.HorzPositionRelativeTo._dtp_horz_position_column;
        }
        return result;
    }

    public static void importComments(DocumentEditor2 target, DocumentEditor document) {
        MutableString commentKey = document.cursor.findTarget(new MutableString("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments"));
        if (commentKey != null) {
            TextBuilder commentName = ArchiveCodec.makeKeyOrNull(commentKey, false);
            if (commentName == null) {
                commentName = new TextBuilder();
            }
            // The relationship target is taken relative to the word/ folder. If no key could be
            // built, an empty builder gets only the prefix.
            ArchiveCodec.prefixWith(commentName, new MutableString("word/"));
            document.comments = document.getPartByName(commentName);
            if (commentName != null) {
                commentName.release();
            }
            if (document.comments != null) {
                CellHolder attrVal = new CellHolder();
                int len = ArchiveCodec.countItems((ArrayValue) document.comments.standaloneAttrs.children);
                int i;
                // Keep the next free comment id above every id already in use
                for (i = 0; i < len; i++) {
                    Element comment = (Element) ArchiveCodec.itemAt2(document.comments.standaloneAttrs.children, i);
                    comment.readAttribute("w:id", attrVal);
                    MutableString idVal = attrVal.detachAsText();
                    int id = idVal.toInt();
                    if (idVal != null) {
                        idVal.release();
                    }
                    // With ids 0, 3 and 1, nestingDepth ends at 4 unless it was already higher.
                    document.nestingDepth = MathUtil.max(document.nestingDepth, id + 1);
                }
                if (attrVal != null) {
                    attrVal.release();
                }
                NodeList headerList = ArchiveCodec.getDefaultState();
                NodeList footerList = ArchiveCodec.getDefaultState();
                // Section properties, with their header and footer lists, are applied only when
                // the comments part loaded.
                int len2 = target.editor.getSectionCount();
                for (i = 0; i < len2; i++) {
                    SectionPage sec = (SectionPage) target.editor.getSection(i);
                    applyChildRuns(target, document, sec, headerList, footerList);
                }
                // The target is flushed after every section has been applied and before the shared
                // lists are released.
                target.flush();
                ArchiveCodec.releaseChildren(headerList);
                if (headerList != null) {
                    headerList.release();
                }
                ArchiveCodec.releaseChildren(footerList);
                if (footerList != null) {
                    footerList.release();
                }
            }
        }
    }

    public static void importTrackRevisions(DocumentEditor2 target, DocumentEditor document, ShapeSelectionState context) {
        XmlDeclaration settings = document.loadSettingsPart();
        // The element's presence alone turns tracking on. Its attributes are not read, and
        // tracking is never turned off here.
        if (settings != null && settings.standaloneAttrs.findChild("w:trackRevisions", 0) != null) {
            target.setTrackChanges(true);
        }
    }

    /**
     * Null or unrecognised text gives auto.
     */
    public static LayoutEnums.HeightRule parseHeightRule(MutableString value) {
        LayoutEnums.HeightRule result = LayoutEnums.HeightRule._dhrt_auto;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "atLeast")) result = LayoutEnums.HeightRule._dhrt_atLeast;
            else if (ArchiveCodec.equalsText(value, "auto")) result = LayoutEnums.HeightRule._dhrt_auto;
            else if (ArchiveCodec.equalsText(value, "exact")) result = LayoutEnums.HeightRule._dhrt_exact;
        }
        return result;
    }

    public static void importBody(DocumentEditor2 target, DocumentEditor document) {
        // The body part is walked from its first element.
        advanceElements(target, document.bodyPart, 0);
    }

    /**
     * The built-in bullet and number definitions are added before any levels from the document, so
     * they come first. When numbering2 is null, only the built-ins are added.
     */
    public static void importNumberingDefinitions(DocumentEditor2 target, DocumentEditor document, ShapeSelectionState context) {
        TextRun bullet = ListNumbering.getBulletDefinition();
        target.setBulletStyle(bullet);
        if (bullet != null) {
            bullet.release();
        }
        TextRun number = ListNumbering.getNumberDefinition();
        target.setNumberStyle(number);
        if (number != null) {
            number.release();
        }
        if (document.numbering2 != null) {
            int len = ArchiveCodec.countItems((ArrayValue) document.numbering2.levels);
            for (int i = 0; i < len; i++) {
                NumberingLevel level = (NumberingLevel) ArchiveCodec.itemAt2(document.numbering2.levels, i);
                ListLevels levels = new ListLevels(false, false);
                convertNumbering(document, levels, level);
                target.addListLevels(levels);
                if (levels != null) {
                    levels.release();
                }
            }
        }
    }

    public static LayoutEnums.VertPositionRelativeTo parseVertPositionRelativeTo(MutableString value) {
        LayoutEnums.VertPositionRelativeTo result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_page;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "margin")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_margin;
            else if (ArchiveCodec.equalsText(value, "page")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_page;
            else if (ArchiveCodec.equalsText(value, "text")) result = LayoutEnums.VertPositionRelativeTo._dtp_vert_position_paragraph;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives around.
     */
    public static LayoutEnums.WrapType parseWrapType(MutableString value) {
        LayoutEnums.WrapType result = LayoutEnums.WrapType._dwt_around;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "around")) result = LayoutEnums.WrapType._dwt_around;
            else if (ArchiveCodec.equalsText(value, "auto")) result = LayoutEnums.WrapType._dwt_auto;
            else if (ArchiveCodec.equalsText(value, "none")) result = LayoutEnums.WrapType._dwt_none;
            else if (ArchiveCodec.equalsText(value, "notBeside")) result = LayoutEnums.WrapType._dwt_notBeside;
            else if (ArchiveCodec.equalsText(value, "through")) result = LayoutEnums.WrapType._dwt_through;
            else if (ArchiveCodec.equalsText(value, "tight")) result = LayoutEnums.WrapType._dwt_tight;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.HorzPositionAlign parseHorzPositionAlign(MutableString value) {
        LayoutEnums.HorzPositionAlign result = LayoutEnums.HorzPositionAlign._dtp_horz_position_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "left")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_left;
            else if (ArchiveCodec.equalsText(value, "center")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_center;
            else if (ArchiveCodec.equalsText(value, "right")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_right;
            else if (ArchiveCodec.equalsText(value, "inside")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_inside;
            else if (ArchiveCodec.equalsText(value, "outside")) result = LayoutEnums.HorzPositionAlign._dtp_horz_position_outside;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives none.
     */
    public static LayoutEnums.VertPositionAlign parseVertPositionAlign(MutableString value) {
        LayoutEnums.VertPositionAlign result = LayoutEnums.VertPositionAlign._dtp_vert_position_none;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "top")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_top;
            else if (ArchiveCodec.equalsText(value, "bottom")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_bottom;
            else if (ArchiveCodec.equalsText(value, "center")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_center;
            else if (ArchiveCodec.equalsText(value, "inside")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_inside;
            else if (ArchiveCodec.equalsText(value, "outside")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_outside;
            else if (ArchiveCodec.equalsText(value, "inline")) result = LayoutEnums.VertPositionAlign._dtp_vert_position_inline;
        }
        return result;
    }

    /**
     * The reverse of DrawingConverter.sectionTypeValue. Null or unrecognised text gives nextPage,
     * the w:type default.
     */
    public static TextEnums.BreakType parseSectionType(MutableString value) {
        TextEnums.BreakType result = TextEnums.BreakType._sbt_new_page;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "continuous")) result = TextEnums.BreakType._sbt_continuous;
            else if (ArchiveCodec.equalsText(value, "nextColumn")) result = TextEnums.BreakType._sbt_new_column;
            else if (ArchiveCodec.equalsText(value, "evenPage")) result = TextEnums.BreakType._sbt_even_page;
            else if (ArchiveCodec.equalsText(value, "oddPage")) result = TextEnums.BreakType._sbt_odd_page;
        }
        return result;
    }

    /**
     * The section's w:vAlign. Null or unrecognised text (also "both") gives top, the page default.
     */
    public static LayoutEnums.VerticalAlign toVerticalAlign(MutableString value) {
        LayoutEnums.VerticalAlign result = LayoutEnums.VerticalAlign._dvat_top;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "center")) result = LayoutEnums.VerticalAlign._dvat_center;
            else if (ArchiveCodec.equalsText(value, "bottom")) result = LayoutEnums.VerticalAlign._dvat_bottom;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives tab.
     */
    public static LayoutEnums.TrailingCharacter parseTrailingCharacter(MutableString value) {
        LayoutEnums.TrailingCharacter result = LayoutEnums.TrailingCharacter._ns_tab;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "tab")) result = LayoutEnums.TrailingCharacter._ns_tab;
            else if (ArchiveCodec.equalsText(value, "space")) result = LayoutEnums.TrailingCharacter._ns_space;
            else if (ArchiveCodec.equalsText(value, "nothing")) result = LayoutEnums.TrailingCharacter._ns_nothing;
        }
        return result;
    }

    /**
     * Null or unrecognised text gives both sides.
     */
    public static LayoutEnums.TextWrapSide parseTextWrapSide(MutableString value) {
        LayoutEnums.TextWrapSide result = LayoutEnums.TextWrapSide._dwtt_both_sides;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "bothSides")) result = LayoutEnums.TextWrapSide._dwtt_both_sides;
            else if (ArchiveCodec.equalsText(value, "largest")) result = LayoutEnums.TextWrapSide._dwtt_largest;
            else if (ArchiveCodec.equalsText(value, "left")) result = LayoutEnums.TextWrapSide._dwtt_left;
            else if (ArchiveCodec.equalsText(value, "right")) result = LayoutEnums.TextWrapSide._dwtt_right;
        }
        return result;
    }

    /**
     * The order matters: &amp; is replaced after &lt; and &gt;. As a result, "&amp;lt;" becomes
     * "&lt;" and not "<".
     */
    public static TextBuilder unescapeXml(MutableString xml) {
        TextBuilder result = ArchiveCodec.makeKeyOrNull(xml, false);
        ArchiveCodec.appendReplaceStrings(result, "&lt;", "<", false);
        ArchiveCodec.appendReplaceStrings(result, "&gt;", ">", false);
        ArchiveCodec.appendReplaceStrings(result, "&amp;", "&", false);
        ArchiveCodec.appendReplaceStrings(result, "&quot;", "\"", false);
        return result;
    }

    public static PageLayout.ParagraphAlignmentType parseTextAlignment(MutableString value) {
        PageLayout.ParagraphAlignmentType result = PageLayout.ParagraphAlignmentType._ta_left;
        if (value != null) {
            if (ArchiveCodec.equalsText(value, "left")) result = PageLayout.ParagraphAlignmentType._ta_left;
            else if (ArchiveCodec.equalsText(value, "center")) result = PageLayout.ParagraphAlignmentType._ta_center;
            else if (ArchiveCodec.equalsText(value, "right")) result = PageLayout.ParagraphAlignmentType._ta_right;
            else if (ArchiveCodec.equalsText(value, "both")) result = PageLayout.ParagraphAlignmentType._ta_justified;
            else if (ArchiveCodec.equalsText(value, "lowKashida")) result = PageLayout.ParagraphAlignmentType._ta_left;
        }
        return result;
    }

    /**
     * Unrecognised text gives a new-page break, the same as "nextPage".
     */
    public static PageLayout.BreakType parseSectionBreakType(MutableString value) {
        PageLayout.BreakType breakType = PageLayout.BreakType._sbt_new_page;
        if (ArchiveCodec.equalsString(value, "continuous")) {
            breakType = PageLayout.BreakType._sbt_continuous;
        }
        else if (ArchiveCodec.equalsString(value, "nextColumn")) {
            breakType = PageLayout.BreakType._sbt_new_column;
        }
        else if (ArchiveCodec.equalsString(value, "nextPage")) {
            breakType = PageLayout.BreakType._sbt_new_page;
        }
        else if (ArchiveCodec.equalsString(value, "evenPage")) {
            breakType = PageLayout.BreakType._sbt_even_page;
        }
        else if (ArchiveCodec.equalsString(value, "oddPage")) {
            breakType = PageLayout.BreakType._sbt_odd_page;
        }
        return breakType;
    }

    public static double readMeasure(MutableString value) {
        // A fresh zero buffer is passed, and whatever is written into it is discarded.
        return parseNumericValue(value, new ByteBuf(0));
    }
}
