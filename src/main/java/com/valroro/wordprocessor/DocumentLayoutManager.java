/*
 * Builds and keeps the layout model of a word-processing document: the pages laid out on demand,
 * the cursor and selection, and the styled text that each laid-out range becomes. layoutRange and
 * layoutNote call appendParagraph. It walks a paragraph's child nodes, copies run text and
 * character attributes into a StyledText, gives shapes, anchors, notes and fields placeholder
 * characters with run delegates, and queues ParagraphStyleRange entries that applyParagraphStyles
 * turns into ParagraphFormat markers. Editing methods change the engine, then either shift the
 * positions stored in laid-out pages or mark pages from some point on for relayout. The cursor,
 * selectionRange, atParagraphEnd and stickToPreviousPage are shared state that page lookup and
 * caret placement read.
 */
package com.valroro.wordprocessor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.valroro.text.BoolHolder;
import com.valroro.text.MutableDouble;
import com.valroro.text.IntHolder;
import com.valroro.text.MutableString;
import com.valroro.base.ObjectList;
import com.valroro.iphone.DocumentPoint;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.LayoutPoint;
import com.valroro.iphone.ParagraphUtils;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.AnchoredObject;
import com.valroro.o2.formula.Border;
import com.valroro.o2.formula.CharacterProperties;
import com.valroro.o2.formula.DualChildNode;
import com.valroro.o2.formula.BulletPicture;
import com.valroro.o2.formula.CharacterProps;
import com.valroro.o2.formula.Annotation;
import com.valroro.o2.formula.Comment;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.DocumentEditor3;
import com.valroro.o2.formula.EmbeddedObject;
import com.valroro.o2.formula.ComplexField;
import com.valroro.o2.formula.Fill;
import com.valroro.o2.formula.FrameInfo;
import com.valroro.o2.formula.GradientFill;
import com.valroro.o2.formula.LayoutEnums;
import com.valroro.o2.formula.LayoutNode2;
import com.valroro.o2.formula.ParaSpacing;
import com.valroro.o2.formula.ParagraphSpacing;
import com.valroro.o2.formula.NumberingEnums;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.PictureShape2;
import com.valroro.o2.formula.PictureShape;
import com.valroro.o2.formula.StubContainer;
import com.valroro.o2.formula.DocumentEditor2;
import com.valroro.o2.formula.SectionProperties;
import com.valroro.o2.formula.SectionPage;
import com.valroro.o2.formula.EffectTarget;
import com.valroro.o2.formula.ShapeAnchor;
import com.valroro.o2.formula.EngineObject;
import com.valroro.o2.formula.NumericSeries2;
import com.valroro.o2.formula.CellRecord3;
import com.valroro.o2.formula.CellTextStyle;
import com.valroro.o2.formula.Schedule;
import com.valroro.o2.formula.TableRow2;
import com.valroro.o2.formula.TableStyleOptions;
import com.valroro.o2.formula.TextCursor;
import com.valroro.o2.formula.TextEnums;
import com.valroro.o2.formula.TextLayoutEnums;
import com.valroro.o2.formula.TextRange;
import com.valroro.o2.formula.TextRun2;
import com.valroro.o2.formula.TocFieldNode;
import com.valroro.datetime.CellHolder;
import com.valroro.datetime.SheetObject;
import com.valroro.o2.formula.attributes.DrawingEnums;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants;
import com.valroro.layout.FontInfo;
import com.valroro.o2.formula.ColorValue;
import com.valroro.text.AttributeKey;
import com.valroro.text.FontRegistry;
import com.valroro.layout.LineSpacingRule;
import com.valroro.layout.ParagraphFormat;
import com.valroro.layout.Range;
import com.valroro.layout.RunDelegate;
import com.valroro.layout.StyledText;
import com.valroro.layout.TabStop;
import com.valroro.text.TextAttribute;
import com.valroro.layout.TextRenderer;
import com.valroro.layout.TextStyle;
import com.valroro.utils.TableCellUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentLayoutManager {

  /**
   * The live document that every edit goes to; getDocument hands it out only while editable is
   * true.
   */
  private DocumentEditor2 engine = null;
  /**
   * Pages in document order. addPage gives each new page pages.size() as its index, and
   * invalidatePagesFrom uses page.index directly as a position in this list, so the two must stay
   * in step.
   */
  public ArrayList<PageLayout> pages = null;
  /**
   * One PageGeometry per SectionPage. getPageGeometry creates each on first lookup, and
   * findPageGeometry searches them by identity.
   */
  ArrayList<PageGeometry> shapeWrappers = null;
  public PageLayout currentPage = null;
  /**
   * A copy of the engine's cursor, taken at construction. Editing moves this one object in place,
   * and getCursor and getInsertionPoint return it, so callers holding it see later moves.
   */
  TextCursor cursor = null;
  /**
   * Set by every mergeTypingStyle call. insertText clears it and forces a full relayout the first
   * time typed text takes the merged style.
   */
  private boolean fontChanged = false;
  /**
   * Maps each font name to a small index in first-seen order; see getFontIndex.
   */
  HashMap<String, Integer> fontNameIndex = new HashMap<String, Integer>();
  /**
   * STANDARD or SINGLE_PAGE (see setPaginated); applyLineSpacing reads its scaleLineSpacing flag.
   */
  public DocumentLayoutPolicy layoutMode = DocumentLayoutPolicy.STANDARD;

  /**
   * Starts collapsed at position 0. A collapsed range means a caret only, and insertText and
   * deleteBackward test for that.
   */
  TextRange selectionRange = null;

  /**
   * Passed with each value to the first page's scaleValue in scaleToPage.
   */
  float zoomScale;
  float screenWidth;
  /**
   * Pending typing style. Null means none; otherwise insertText applies it to each span of newly
   * typed text.
   */
  CharacterProps paragraphDefaults;
  /**
   * When on, the typing and deleting fast paths also shift the page's stored text ranges through
   * shiftRanges.
   */
  boolean showRevisions;
  /**
   * Passed as preferPrevious to findPage by shiftLayout and insertText: with it on, a position
   * equal to a page's end resolves to that page instead of the next.
   */
  boolean stickToPreviousPage;
  /**
   * Taken by setEditable(false) and returned by getDocument while editing is off.
   */
  DocumentEditor2 snapshotDocument;

  /**
   * While false, insertText does nothing and canDeleteBackward refuses every deletion.
   */
  boolean editable;
  // Tracked changes are being edited: the view shows their markup (WordprocessorView's track
  // changes mode).
  boolean editingEnabled;
  /**
   * Gates the gathering of comments and revision colours at the end of appendParagraph.
   */
  boolean autoFormat;
  // Misspelt words are marked (the host's spell check setting).
  boolean spellCheckEnabled;

    /**
     * Supplies wrap-to-screen-width, paragraph-marker drawing and the document context for
     * direction. isWrapToScreenWidth accepts a null host, but applyDirection (without a cell) and
     * applyCharStyle (for hidden text) call it directly.
     */
    ScrollableDocument host;
    /**
     * Caret affinity: passed as atEnd to the caret lookups and returned by getCaretAffinity. It
     * starts true.
     */
    boolean atParagraphEnd;
    // The side of a wrap boundary positions are looked up on (isWrapToWidth).
    private boolean wrapToWidth = true;

    /**
     * Width in points of a list paragraph's number or bullet. When the cell builds a text bullet
     * line, that text is measured in the run's font, with a space added for a space suffix.
     * Otherwise the width is a picture bullet's: 0.68 of the font size times the bullet scale,
     * stretched by the image's width-to-height ratio. Example: an 11-point font at scale 1 gives
     * 7.48; with a 20×10 image that becomes 7.48 / 10 × 20 = 14.96. With no style the font stays
     * Helvetica at 11 points, neither bold nor italic.
     */
    private float measureRun(Paragraph3 paragraph, DataCell cell) {
        float lastRunWidth = 0f;
        float bulletSourceSize = 11;
        String fontName = "Helvetica";
        boolean bold = false;
        boolean italic = false;
        // A null bullet line means the label is a picture bullet, or a bare width from the bullet
        // scale when no image decodes.
        TextRun2 bulletLine = cell.buildBulletLine();
        CharacterProps style = null;
        if (bulletLine != null) {
            style = bulletLine.getRunStyle();
        } else {
            // Without a bullet line there is no run style to read, so the style at the paragraph's
            // start cursor is used.
            style = cell.getStartCursor().getStyleAtCursor();
        }
        if (style != null) {
            MutableString font = style.getFontName();
            if (font != null) {
                fontName = font.toString();
            }
            bulletSourceSize = (float) style.getFontSize();
            bold = style.isBold();
            italic = style.isItalic();
        }

        if (bulletLine == null) {
            SheetObject picture = cell.getBulletImage();
            Bitmap bullet = null;
            if (picture != null) {
                bullet = GraphicsUtils.decodeImage(picture.getFormula(), picture.type, 500, 500);
            }
            float scale = (float) cell.getBulletScale();
            // Base width for a picture bullet, before any image ratio or suffix space is added.
            lastRunWidth = (bulletSourceSize * 0.68f) * scale;
            if (bullet != null) {
                // Keeps the decoded image's aspect ratio: the base width is treated as a height
                // and converted to the matching width.
                lastRunWidth=lastRunWidth/(bullet.getHeight()) * bullet.getWidth();
            }
            // Only a space suffix adds to the measured width here; a tab suffix is handled in
            // applyIndents through the tab stops.
            if (paragraph.getNumberSuffix() == LayoutEnums.NumberSuffix._ns_space) {
                TextRenderer helper = GraphicsUtils.getHelper();
                helper.setFontStyle(fontName, bold, italic, bulletSourceSize);
                lastRunWidth += helper.measureText(" ");
            }

        } else {
            MutableString text = bulletLine.getText();
            String string = "";
            if (text != null) {
                string = text.toString();
            }
            if (paragraph.getNumberSuffix() == LayoutEnums.NumberSuffix._ns_space) {
                string = string + " ";
            }
            TextRenderer helper = GraphicsUtils.getHelper();
            helper.setFontStyle(fontName, bold, italic, bulletSourceSize);
            lastRunWidth = helper.measureText(string);
        }
        return lastRunWidth;
    }

    /**
     * The layout starts editable, with autoFormat on, caret affinity at paragraph end and an empty
     * selection at position 0. The cursor is a separate copy, so moving it does not move the
     * engine's own cursor object.
     */
    protected DocumentLayoutManager(DocumentEditor2 engine, float screenWidth, ScrollableDocument host) {
        this.engine = engine;
        pages = new ArrayList();
        shapeWrappers = new ArrayList<PageGeometry>();
        cursor = engine.getCursor().copy();
        atParagraphEnd = true;
        selectionRange = engine.createRange(0, 0);
        this.screenWidth = screenWidth;
        this.host = host;
        this.editable = true;
        this.autoFormat = true;
    }

    /**
     * Rebuilds format's tab stops in a fixed order: the paragraph's own stops, then the list's
     * stops when the paragraph is in a list, then an implicit stop at the left indent for a
     * hanging indent, then default stops. Default stops repeat every default spacing and are added
     * only past the last stop so far and below offset (the frame width). Example: spacing
     * converting to 36 points, last stop at 50, offset 150: 36 is skipped, and 72, 108 and 144 are
     * added.
     */
    private void fillTabStops(Paragraph3 paragraph, ParagraphFormat format, float offset) {
        int i = 0;
        // Cleared first so that a reused format does not keep stops from an earlier paragraph.
        format.tabStops.clear();
        NumericSeries2 paragraphTabs = paragraph.getTabStops();
        if (paragraphTabs != null) {
            int count = paragraphTabs.countActive();
            for (int index = 0; index < count; index++) {
                format.addTabFromSpec(paragraphTabs.findByIndex(index), false);
            }
        }
        if (paragraph.getListType() != NumberingEnums.ListType._pls_none) {
            NumericSeries2 listTabs = paragraph.getListTabStops();
            if (listTabs != null) {
                int count = listTabs.countActive();
                for (; i < count; i++) {
                    format.addTabFromSpec(listTabs.findByIndex(i), true);
                }
            }
        }
        double leftIndent = paragraph.getEffectiveMargin();
        // A hanging indent gets an implicit tab stop at the left indent.
        if (paragraph.getEffectiveRightMargin() < 0.0) {
            float indentStop = (float) GraphicsUtils.inchesToPoints(leftIndent);
            format.addTab(new TabStop(TextLayoutEnums.TabStopType._tst_left, indentStop), true);
        }
        // Read after the explicit and indent stops are added, so default stops never fall at or
        // before any of them.
        float lastStop = format.getLastTabPosition();
        float position;
        float tabWidth = position = GraphicsUtils.inchesToPointsF((float) paragraph.getDefaultSpacing());
        // Default tab stops after the last explicit one, up to the given width.
        for (; position < offset; position += tabWidth) {
            if (position > lastStop) {
                format.addTab(new TabStop(TextLayoutEnums.TabStopType._tst_left, position), true);
            }
        }
    }

    /**
     * Turns each queued entry into a ParagraphFormat marker over the entry's range, using the
     * frame and cell given here for every entry. Entries are visited from last to first. A nested
     * field-result paragraph is queued before the paragraph that holds it, so the outer
     * paragraph's marker is added first.
     */
    private void applyParagraphStyles(ArrayList<ParagraphStyleRange> ranges, StyledText text, BoundedRect frame,
            DataCell cell) {
        for (int index = ranges.size() - 1; index >= 0; index--) {
            ParagraphStyleRange entry = ranges.get(index);
            ParagraphFormat format = createParagraphFormat(entry.paragraph, entry.atParagraphStart, frame, cell);
            text.addMarker(entry.range, format);
        }
    }

    /**
     * Maps the paragraph's line-spacing mode to a LineSpacingRule with its value. It returns true
     * whenever the paragraph has a spacing, even when the mode matches no case and the format is
     * left unchanged.
     */
    private boolean applyLineSpacing(Paragraph3 paragraph, ParagraphFormat format) {
        boolean applied = false;
        ParaSpacing spacing = paragraph.getLineSpacing();
        if (spacing != null) {
            // Whether the spacing is scaled is decided by the layout mode, not by the paragraph.
            boolean scaled = layoutMode.scaleLineSpacing;
            switch (spacing.getMode()) {
                case _line_spacing_multiplier:
                    format.setLineSpacing(LineSpacingRule._multiplier, (float) spacing.getValue(), scaled);
                    break;
                case _line_spacing_exact:
                    format.setLineSpacing(LineSpacingRule._exactly, (float) spacing.getValue(), scaled);
                    break;
                case _line_spacing_at_least:
                    format.setLineSpacing(LineSpacingRule._at_least, (float) spacing.getValue(), scaled);
                    break;
                default:
                    break;
            }
            applied = true;
        }
        return applied;
    }

    /**
     * Returns true when an inset was set. A missing border on the leading side gives an inset of 0
     * while still returning true.
     */
    private boolean applyBorderInset(Paragraph3 paragraph, ParagraphFormat format, float width, boolean rightToLeft) {
        DualChildNode borders = paragraph.getEffectiveFrame();
        boolean applied = false;
        // The inset applies only to bordered paragraphs and never when wrapping to screen width.
        // It is the space (in points) between the text and the border on the leading side.
        if (borders != null && !isWrapToScreenWidth()) {
            applied = true;
            // In right-to-left text the leading side is the right border.
            Border leading = rightToLeft ? borders.getRight() : borders.getLeft();
            format.borderInset = leading != null ? (float) leading.getSpacing() : 0f;
        }
        return applied;
    }

    /**
     * Always returns true. A cell's own direction wins; without a cell, direction comes from the
     * host's document context, so a host is needed on that path.
     */
    private boolean applyDirection(Paragraph3 paragraph, ParagraphFormat format, DataCell cell) {
        format.rightToLeft = cell != null ? cell.isRightToLeft()
                : GraphicsUtils.isLayoutRtl(host.getDocumentContext());
        return true;
    }

    /**
     * Sets the first-line and left indents in points from inch values. The first-line indent is
     * the left margin plus getEffectiveRightMargin, so a negative value hangs. Example: left 0.5
     * in and -0.25 in gives a first line at 0.25 in. When text wraps to the screen width, negative
     * values are clamped to 0 and both are scaled by scaleToPage before conversion. For a list
     * paragraph, the number's width from measureRun is then added to the first line.
     */
    private void applyIndents(Paragraph3 paragraph, ParagraphFormat format, DataCell cell) {
        double zero = 0.0;
        boolean wrap = isWrapToScreenWidth();
        double leftIndent = paragraph.getEffectiveMargin();
        double firstLineIndent = paragraph.getEffectiveRightMargin() + leftIndent;
        if (wrap) {
            // Clamped here but scaled only after the first-line value is computed, which uses the
            // unclamped left margin.
            double clampedLeft = !(leftIndent < 0.0) ? leftIndent : zero;
            firstLineIndent = scaleToPage((float) (firstLineIndent < 0.0 ? 0.0 : firstLineIndent));
            leftIndent = scaleToPage((float) clampedLeft);
        }
        format.firstLineIndent = GraphicsUtils.inchesToPointsF((float) firstLineIndent);
        format.leftIndent = GraphicsUtils.inchesToPointsF((float) leftIndent);
        if (paragraph.getListType() != NumberingEnums.ListType._pls_none) {
            // The number's width decides how far the first line's text starts after the indent.
            float numberWidth = measureRun(paragraph, cell);
            TextEnums.Alignment alignment = paragraph.getNumberAlignment();
            if (alignment == TextEnums.Alignment._na_center) {
                format.firstLineIndent += numberWidth / 2.0F;
            } else if (alignment != TextEnums.Alignment._na_right
                    && alignment != TextEnums.Alignment._na_end) {
                format.firstLineIndent += numberWidth;
            }
            if (wrap) {
                // In wrap-to-screen mode the number width is added once more, on top of the
                // alignment-based amount.
                format.firstLineIndent = GraphicsUtils.addWidths(format.firstLineIndent, numberWidth);
            }
            // With a tab suffix, a word document's paragraph (CharacterProperties) jumps to the next
            // tab stop. Other paragraphs only ensure the first line starts no earlier than the head
            // indent.
            if (paragraph.getNumberSuffix() == LayoutEnums.NumberSuffix._ns_tab) {
                if (paragraph instanceof CharacterProperties) {
                    format.firstLineIndent = format.nextTabPosition(format.firstLineIndent);
                } else {
                    format.firstLineIndent = Math.max(format.firstLineIndent, format.leftIndent);
                }
            }
        }
    }

    /**
     * Alignment comes from the frame's horizontal position when the paragraph has a frame with one
     * set, else from the paragraph's own alignment. If neither is present the format keeps its
     * default alignment and the method returns false.
     */
    private boolean applyAlignment(Paragraph3 paragraph, ParagraphFormat format) {
        boolean applied = true;
        // The holder's left value is only a starting value; it is used only when queryAlignment
        // reports success.
        TextEnums.ParagraphAlignmentHolder holder = new TextEnums.ParagraphAlignmentHolder(
                TextEnums.ParagraphAlignmentType._ta_left);
        FrameInfo frame = paragraph.getFrameInfo();
        if (frame != null && frame.xAlignment != LayoutEnums.HorzPositionAlign._dtp_horz_position_none) {
            format.alignment = ParagraphFormat.alignmentFor(frame.xAlignment);
        } else if (paragraph.queryAlignment(holder)) {
            format.alignment = ParagraphFormat.fromTextAlign(holder.get());
        } else {
            applied = false;
        }
        // Right-to-left document paragraphs mirror left and right alignment.
        if (format.rightToLeft && paragraph instanceof CharacterProperties) {
            if (format.alignment == ParagraphFormat.Alignment._ta_left) {
                format.alignment = ParagraphFormat.Alignment._ta_right;
            } else if (format.alignment == ParagraphFormat.Alignment._ta_right) {
                format.alignment = ParagraphFormat.Alignment._ta_left;
            }
        }
        return applied;
    }

    /**
     * Returns true only when the right indent was written from the paragraph's indentation.
     */
    private boolean applyRightIndent(Paragraph3 paragraph, ParagraphFormat format) {
        ParagraphSpacing indentation = paragraph.getEffectiveIndentation();
        boolean applied = false;
        // The tail indent is set only when the paragraph's indentation resolves (the one
        // ParagraphUtils.getRightIndent reads) and left untouched otherwise.
        if (indentation != null) {
            format.rightIndent = GraphicsUtils.inchesToPointsF((float) ParagraphUtils.getRightIndent(paragraph));
            applied = true;
        }
        return applied;
    }

    /**
     * The x coordinate of the caret at position. The page comes from findPage, so preferPrevious
     * decides which page a position on a page boundary is placed on, and that page may be null.
     */
    float computeCaretOffset(TextCursor position, boolean preferPrevious, boolean atEnd) {
        return LayoutUtils.getCaretPosition(position, findPage(position, preferPrevious), atEnd).x;
    }

    /**
     * Gives each distinct font name an index in first-seen order, storing new names as they come.
     * Example: "Arial" gives 0, then "Times" gives 1, then "Arial" again gives 0. A name that
     * isNotNull rejects also gives 0, the same as the first name stored. applyCharStyle does not
     * use this; it asks FontRegistry.
     */
    public int getFontIndex(MutableString fontName) {
        int index = 0;
        if (GraphicsUtils.isNotNull(fontName)) {
            Integer stored = fontNameIndex.get(fontName.toString());
            if (stored == null) {
                stored = fontNameIndex.size();
                fontNameIndex.put(fontName.toString(), stored);
            }
            index = stored;
        }
        return index;
    }

    /**
     * Appends the part of cell that lies inside range to text and returns that same text. It walks
     * the cell's children while tracking each one's document position. Runs contribute their text
     * and style; field results are laid out recursively; objects get an object replacement
     * character, or are collected for delegates added after the walk. A shape anchor or embedded
     * object inside the range stops the walk, sets its flag and cuts rangeEnd to just past it. An
     * empty range or null cell appends nothing.
     */
    StyledText appendParagraph(StyledText text, DataCell cell, TextRange range, PageLayout page,
            BoundedRect frame, BoolHolder hitAnchor, BoolHolder hitObject, boolean isLast, boolean collectText,
            ArrayList<ParagraphStyleRange> styleRanges) {
        // Document position just past the cell; it decides whether the cell's trailing line break
        // lies inside this range.
        int cellEnd = cell != null ? cell.getStart() + cell.getLength() : 0;
        int rangeStart = range.getStart().getPosition();
        int rangeEnd = range.getEnd().getPosition();
        // Kept with the queued style entry so that createParagraphFormat knows whether this range
        // begins a paragraph.
        boolean atParagraphStart = range.getStart().isAtBlockStart();
        Paragraph3 paragraph;
        if (cell != null) {
            paragraph = cell.getParaProps();
        } else {
            paragraph = null;
        }
        ArrayList<PictureShape> shapes = new ArrayList<>();
        ArrayList<PageLabel> notes = new ArrayList<>();
        ArrayList<AnchoredObject> anchoredObjects = new ArrayList<>();
        ArrayList<ShapeAnchor> anchors = new ArrayList<>();
        ArrayList<EmbeddedObject> embeddedObjects = new ArrayList<>();
        ArrayList<StubContainer> placeholders = new ArrayList<>();
        // Delegates are pushed on the head of this list as found and attached after the walk. Each
        // keeps the offset into text it had when queued.
        PendingDelegate pending = null;
        StringBuilder builder;
        if (collectText) {
            builder = new StringBuilder();
        } else {
            builder = null;
        }
        if (rangeEnd > rangeStart && cell != null) {
            boolean needsParagraphMark = true;
            int position = cell.getStart();
            int childCount = cell.getChildCount();
            // position is the document position where the current child starts; it grows by each
            // child's length at the bottom of the loop.
            int childIndex = 0;
            while (childIndex < childCount) {
                LayoutNode2 node = cell.getChild(childIndex);
                int nodeLength = node.getLength();
                if (node instanceof TextRun2) {
                    TextRun2 run = (TextRun2) node;
                    // Clips the run to the range in run-local offsets. Example: a run at 100 of
                    // length 10 with range 105..120 gives from 5, to 10, count 5.
                    int from = Math.max(0, rangeStart - position);
                    int to = Math.min(nodeLength, rangeEnd - position);
                    int count = to - from;
                    if (count > 0) {
                        String chunk = run.getText().toString().substring(from, to);
                        boolean hasRightTabs = false;
                        // '\u008a' marks a right-aligned tab; it is drawn as a tab with a delegate.
                        for (int k = 0; k < count; k++) {
                            if (chunk.charAt(k) == '\u008a') {
                                hasRightTabs = true;
                                com.valroro.wordprocessor.TabStop tabStop = new com.valroro.wordprocessor.TabStop(TextLayoutEnums.TabStopType._tst_right,
                                        TextLayoutEnums.TabLeaderType._tslt_none, true);
                                // text.length() + k is where this character lands, because the
                                // chunk is appended at the end of text.
                                pending = new PendingDelegate(pending, text.length() + k, new TabRunDelegate(tabStop));
                            }
                        }
                        if (hasRightTabs) {
                            chunk = chunk.replace('\u008a', '\t');
                        }
                        int start = StyledText.lengthOf(text);
                        text.replace(start, 0, chunk);
                        int end = StyledText.lengthOf(text);
                        CharacterProps style;
                        if (run != null) {
                            style = run.getRunStyle();
                        } else {
                            style = null;
                        }
                        // A run with no style of its own takes the style at the range start.
                        if (style == null) {
                            style = range.getStart().getStyleAtCursor();
                        }
                        applyCharStyle(style, text, Range.of(start, end - start));
                        if (collectText) {
                            builder.append(chunk);
                        }
                        // The range holds visible text, so no paragraph mark is forced for an
                        // empty paragraph.
                        needsParagraphMark = false;
                    } else {
                        CharacterProps style;
                        if (run != null) {
                            style = run.getRunStyle();
                        } else {
                            style = null;
                        }
                        if (style != null) {
                            // A run with no characters in range still puts its style on an empty
                            // span at the end of text.
                            applyCharStyle(style, text, Range.of(text.length(), 0));
                        }
                    }
                } else if (node instanceof ComplexField) {
                    // Each result paragraph that overlaps the range is laid out recursively into
                    // the same text and styleRanges. Example: a result cell at 200 of length 30
                    // with range 210..220 gives from 210 and to min(230, 220) = 220.
                    ComplexField field = (ComplexField) node;
                    // Taken before the recursion, so start..end spans exactly what the field's
                    // result contributed.
                    int start = StyledText.lengthOf(text);
                    TocFieldNode result = field.resultRun;
                    int resultCount;
                    if (result == null) {
                        resultCount = 0;
                    } else {
                        resultCount = result.getChildCount();
                    }
                    for (int k = 0; k < resultCount; k++) {
                        LayoutNode2 child = result.getChild(k);
                        if (child instanceof DataCell) {
                            DataCell resultCell = (DataCell) child;
                            TextCursor resultStart = resultCell.getStartCursor();
                            int from = Math.max(resultStart.getPosition(), rangeStart);
                            if (from >= rangeStart && from < rangeEnd && from < resultCell.getEndPosition()) {
                                int to = Math.min(resultStart.getPosition() + resultCell.getLength(), rangeEnd);
                                appendParagraph(text, resultCell, new TextRange(cell.getOwnerNode(), from, to), page,
                                        frame, hitAnchor, hitObject, isLast && childIndex == resultCount - 1,
                                        collectText, styleRanges);
                                // Once a nested paragraph hits an anchor or object, the remaining
                                // result paragraphs are not laid out.
                                if (hitAnchor.get() || hitObject.get()) {
                                    break;
                                }
                            }
                        }
                    }
                    // For a page-number field the result's characters are overwritten with this
                    // page's number while the text keeps its length. They are first blanked to
                    // zero-width non-joiners. Example: a result "999" with page 12 becomes "12"
                    // followed by one non-joiner. If the number is longer than the result, the
                    // first character becomes an object replacement character and a delegate draws
                    // the whole number in the style found there.
                    if (field.getFieldType() == TextLayoutEnums.FieldType._ft_page_number) {
                        int end = StyledText.lengthOf(text);
                        MutableString number = field.formatPageNumber(page.getPageNumber()).getText();
                        String numberText;
                        if (number == null) {
                            numberText = "";
                        } else {
                            numberText = number.toString();
                        }
                        int length = end - start;
                        if (length > 0) {
                            for (int k = start; k < end; k++) {
                                text.setCharAt(k, '\u200c');
                            }
                            if (numberText.length() <= length) {
                                text.replace(start, numberText.length(), numberText);
                            } else {
                                // The page number does not fit: draw it through a delegate.
                                text.replace(start, 1, "\ufffc");
                                TextStyle attributes = text.styleAt(start);
                                pending = new PendingDelegate(pending, start,
                                        new TextDrawingDelegate(attributes, numberText));
                            }
                        }
                    }
                } else if (node instanceof ShapeAnchor) {
                    // An anchor in range ends the walk: rangeEnd becomes the anchor's position
                    // plus one and hitAnchor is set. Its replacement character is added later, in
                    // the anchor loop.
                    if (collectText) {
                        builder.append(' ');
                    }
                    anchors.add((ShapeAnchor) node);
                    if (position >= rangeStart && position < rangeEnd) {
                        needsParagraphMark = false;
                        hitAnchor.set(true);
                        rangeEnd = position + 1;
                        break;
                    }
                } else if (node instanceof EmbeddedObject) {
                    if (collectText) {
                        builder.append(' ');
                    }
                    embeddedObjects.add((EmbeddedObject) node);
                    if (position >= rangeStart && position < rangeEnd) {
                        text.replace(position - rangeStart, 0, "\ufffc");
                        needsParagraphMark = false;
                        hitObject.set(true);
                        rangeEnd = position + 1;
                        break;
                    }
                } else if (node instanceof PictureShape) {
                    if (collectText) {
                        builder.append(' ');
                    }
                    shapes.add((PictureShape) node);
                    needsParagraphMark = false;
                    if (position >= rangeStart && position < rangeEnd) {
                        text.replace(position - rangeStart, 0, "\ufffc");
                    }
                } else if (node instanceof StubContainer) {
                    if (collectText) {
                        builder.append(' ');
                    }
                    placeholders.add((StubContainer) node);
                    needsParagraphMark = false;
                    if (position >= rangeStart && position < rangeEnd) {
                        text.replace(position - rangeStart, 0, "\ufffc");
                    }
                } else if (node instanceof Comment) {
                    if (collectText) {
                        builder.append(' ');
                    }
                    Comment reference = (Comment) node;
                    if (position >= rangeStart && position < rangeEnd) {
                        text.replace(position - rangeStart, 0, "\ufffc");
                        notes.add(page.getOrAddImage(reference));
                        needsParagraphMark = false;
                    }
                } else if (node instanceof AnchoredObject) {
                    if (collectText) {
                        builder.append(' ');
                    }
                    anchoredObjects.add((AnchoredObject) node);
                    needsParagraphMark = false;
                    if (position >= rangeStart && position < rangeEnd) {
                        text.replace(position - rangeStart, 0, "\ufffc");
                    }
                }
                // When the range reaches the cell's end, the cell's line break becomes a carriage
                // return after its last child.
                if (cellEnd == rangeEnd && childIndex == childCount - 1 && cell.hasLineBreak()) {
                    text.replace(StyledText.lengthOf(text), 0, "\r");
                }
                childIndex++;
                position += nodeLength;
            }
            // Passes the plain text, with one space for each object, to onTextAppended together
            // with the range start.
            if (collectText && builder.length() > 0) {
                onTextAppended(page, builder.toString(), rangeStart);
            }
            // The cell is known to be non-null here, so a paragraph mark is added when the walk
            // left needsParagraphMark set and the cell has no line break, or when the cell has no
            // children. It takes the style at the range start.
            if (!(cell != null && (!needsParagraphMark || cell.hasLineBreak())) || childCount == 0) {
                int start = StyledText.lengthOf(text);
                text.replace(start, 0, "\r");
                applyCharStyle(range.getStart().getStyleAtCursor(), text, Range.of(start, 1));
            }
            // Each inline picture in range gets a delegate sized from the shape, and the page
            // records it through getOrAddComment.
            int shapeCount = shapes.size();
            for (int k = 0; k < shapeCount; k++) {
                PictureShape shape = shapes.get(k);
                int offset = shape.getPosition() - rangeStart;
                int shapePosition = shape.getPosition();
                if (shapePosition >= rangeStart && shapePosition < rangeEnd) {
                    SectionMarker info = page.getOrAddComment(shape);
                    text.addAttribute(Range.of(offset, 1),
                            new TextAttribute(AttributeKey._run_delegate, new InlineShapeDelegate(info)));
                }
            }
            // Placeholders in range get a FixedWidthDelegate: 11 points of ascent and no width.
            int placeholderCount = placeholders.size();
            for (int k = 0; k < placeholderCount; k++) {
                int placeholderPosition = placeholders.get(k).getPosition();
                if (placeholderPosition >= rangeStart && placeholderPosition < rangeEnd) {
                    text.addAttribute(Range.of(placeholderPosition - rangeStart, 1),
                            new TextAttribute(AttributeKey._run_delegate, new FixedWidthDelegate()));
                }
            }
            // Each anchored object in range has its page float placed at the frame's top-left
            // corner and gets a zero-width delegate on its character.
            int anchoredCount = anchoredObjects.size();
            for (int k = 0; k < anchoredCount; k++) {
                AnchoredObject object = anchoredObjects.get(k);
                int objectPosition = object.getPosition();
                if (objectPosition >= rangeStart && objectPosition < rangeEnd) {
                    page.getOrAddFloat(object.getAnchor()).origin = LayoutPoint.of(frame.left, frame.top);
                    text.addAttribute(Range.of(objectPosition - rangeStart, 1),
                            new TextAttribute(AttributeKey._run_delegate, new ZeroWidthDelegate()));
                }
            }
            // A note mark is made superscript first. The delegate then takes its attributes from
            // that offset, so the label is measured at the superscript style's size.
            int noteCount = notes.size();
            for (int k = 0; k < noteCount; k++) {
                PageLabel note = notes.get(k);
                int notePosition = note.section.getPosition();
                if (notePosition >= rangeStart && notePosition < rangeEnd) {
                    int offset = notePosition - rangeStart;
                    text.addAttribute(Range.of(offset, 1), new TextAttribute(AttributeKey._script_style,
                            TextEnums.ScriptStyle._dsss_superscript.getValue()));
                    TextStyle attributes = text.styleAt(offset);
                    text.addAttribute(Range.of(offset, 1), new TextAttribute(AttributeKey._run_delegate,
                            new TextDrawingDelegate(attributes, note.getLabel())));
                }
            }
            // The anchor's character has not been inserted yet, so text is padded with spaces up
            // to its offset. Example: text of 3 characters and an anchor at offset 5 get two
            // spaces, then the replacement character at 5.
            int anchorCount = anchors.size();
            for (int k = 0; k < anchorCount; k++) {
                ShapeAnchor anchor = anchors.get(k);
                int anchorPosition = anchor.getPosition();
                if (anchorPosition >= rangeStart && anchorPosition < rangeEnd) {
                    page.addShapeAnchor(anchor);
                    int offset = anchorPosition - rangeStart;
                    while (StyledText.lengthOf(text) < offset) {
                        text.replace(StyledText.lengthOf(text), 0, " ");
                    }
                    text.replace(offset, 0, "\ufffc");
                    text.addAttribute(Range.of(offset, 1),
                            new TextAttribute(AttributeKey._run_delegate, new ZeroWidthDelegate()));
                }
            }
            // The character for each embedded object was inserted during the walk; here the page
            // records the object and the character gets a zero-width delegate.
            int embeddedCount = embeddedObjects.size();
            for (int k = 0; k < embeddedCount; k++) {
                EmbeddedObject object = embeddedObjects.get(k);
                int objectPosition = object.getPosition();
                if (objectPosition >= rangeStart && objectPosition < rangeEnd) {
                    page.addEmbeddedObject(object);
                    text.addAttribute(Range.of(objectPosition - rangeStart, 1),
                            new TextAttribute(AttributeKey._run_delegate, new ZeroWidthDelegate()));
                }
            }
            // Every queued delegate, from right-tab characters and long page numbers, is attached
            // now that the text is assembled.
            for (; pending != null; pending = pending.next) {
                text.addAttribute(Range.of(pending.position, 1),
                        new TextAttribute(AttributeKey._run_delegate, pending.delegate));
            }
            // The entry covers text from offset 0 to its current length, so it also covers
            // anything appended before this call.
            if (paragraph != null) {
                int length = StyledText.lengthOf(text);
                ParagraphStyleRange entry = new ParagraphStyleRange();
                entry.paragraph = paragraph;
                entry.frame = frame;
                entry.range = Range.of(0, length);
                entry.atParagraphStart = atParagraphStart;
                styleRanges.add(entry);
            }
            // Comments are gathered only with autoFormat on. The comment range starts at the range
            // start and ends at rangeEnd counted from document start, which may already be cut
            // short by an anchor hit. The document must be a DocumentEditor2 for the cast to
            // succeed.
            boolean inCommentRange = range.getStart().getNodeOfType(13) instanceof DocumentEditor3;
            if (autoFormat && inCommentRange) {
                ObjectList comments = new ObjectList();
                TextRange commentRange = (TextRange) range.copy();
                commentRange.getEnd().setOffset(0);
                commentRange.getEnd().moveBy(rangeEnd);
                // Gathers from the document getDocument returns, which is the snapshot while not
                // editable.
                getDocument().collectComments(comments, commentRange);
                page.setCommentRange(commentRange);
                int commentCount = comments.getCount();
                for (int k = 0; k < commentCount; k++) {
                    // Each gathered comment is registered on the page before applyRevisionColors
                    // reads the page's tracked changes.
                    page.getOrAddChange((Annotation) comments.get(k), this);
                }
                applyRevisionColors(text, commentRange, page);
            }
            return text;
        }
        return text;
    }

    /**
     * Lays out one range of a paragraph as styled text. The empty text first takes the style at
     * the range start, so even an empty range carries a font and size. appendParagraph then fills
     * the text and queues formats, and those become paragraph markers. hitAnchor and hitObject are
     * outputs that report whether the range was cut short at an anchor or object.
     */
    public StyledText layoutRange(TextRange range, PageLayout page, BoundedRect frame,
            BoolHolder hitAnchor, BoolHolder hitObject, boolean collectText) {
        TextCursor start = range.getStart();
        DataCell cell = start.getParagraph();
        StyledText text = new StyledText("");
        applyCharStyle(start.getStyleAtCursor(), text, Range.of(0, 0));
        ArrayList<ParagraphStyleRange> styleRanges = new ArrayList<>();
        appendParagraph(text, cell, range, page, frame, hitAnchor, hitObject, true, collectText, styleRanges);
        applyParagraphStyles(styleRanges, text, frame, cell);
        return text;
    }

    /**
     * Lays out a note's content with its label in front. The range runs from 0 to one less than
     * the content's length, clamped at 0; a content of 12 gives 0..11. The label is inserted at
     * offset 0 after the paragraph markers are added, so those markers were placed on the text
     * without it. The hit flags are throwaway holders.
     */
    public StyledText layoutNote(PageLabel note, PageLayout page, BoundedRect frame) {
        StyledText text = new StyledText("");
        DataCell cell = note.getContent();
        if (cell != null) {
            int end = Math.max(0, cell.getLength() - 1);
            TextRange range = new TextRange(cell, 0, end);
            ArrayList<ParagraphStyleRange> styleRanges = new ArrayList<>();
            appendParagraph(text, cell, range, page, frame, new BoolHolder(false), new BoolHolder(false), false, false,
                    styleRanges);
            applyParagraphStyles(styleRanges, text, frame, cell);
            text.replace(0, 0, note.getLabel());
        }
        return text;
    }

    ParagraphFormat createParagraphFormat(Paragraph3 paragraph, boolean atParagraphStart, BoundedRect frame,
            DataCell cell) {
        ParagraphFormat format = new ParagraphFormat();
        // Order matters. Direction must be set before alignment, which mirrors left and right from
        // format.rightToLeft. Tab stops must be filled before indents, because a tab number suffix
        // in a document paragraph advances to format.nextTabPosition.
        applyLineSpacing(paragraph, format);
        applyDirection(paragraph, format, cell);
        boolean rightToLeft = format.rightToLeft;
        applyAlignment(paragraph, format);
        // Default tab stops are generated up to the frame's width.
        fillTabStops(paragraph, format, frame.width());
        applyIndents(paragraph, format, cell);
        if (applyBorderInset(paragraph, format, frame.width(), rightToLeft)) {
            float firstLineIndent = format.firstLineIndent;
            float headIndent = format.leftIndent;
            float inset = format.borderInset;
            if (frame.width() < GraphicsUtils.addWidths(firstLineIndent, headIndent) - inset) {
                float centeredOffset = -((frame.width() - 11.0F) / 2.0F);
            }
        }
        // Right indent comes last and is written only when the paragraph's indentation resolves;
        // otherwise the format's default is kept.
        applyRightIndent(paragraph, format);
        return format;
    }

    /**
     * Falls back to the engine's default run style when the position has no style of its own.
     */
    public CharacterProps getStyleAt(TextCursor position) {
        CharacterProps style = position.getStyleAtCursor();
        return (CharacterProps) (style == null ? engine.defaultRun.getRunStyle() : style).copy();
    }

    /**
     * Asks for the page one past the last, which getPage hands to LayoutUtils.getOrCreatePage.
     */
    public PageLayout layoutNextPage() {
        return getPage(getPageCount());
    }

    public PageLayout getPage(int index) {
        return getPage(index, true);
    }

    /**
     * A stored page is returned as is unless requireLayout is set and it is not yet measured. Any
     * other case, including a negative or too-large index, goes to LayoutUtils.getOrCreatePage. An
     * exception there is logged and gives null, so callers must expect null.
     */
    public PageLayout getPage(int index, boolean requireLayout) {
        PageLayout page;
        if (index < pages.size() && index >= 0) {
            page = pages.get(index);
        } else {
            page = null;
        }
        if (page == null || requireLayout && !page.measured) {
            try {
                page = LayoutUtils.getOrCreatePage(index, this);
            } catch (Exception e) {
                Log.e("DocumentInfo", "EnsurePageSetup Failed", e);
                O2Log.caughtException(e);
                page = null;
            }
        }
        return page;
    }

    /**
     * Walks pages from the first, laying each out through getPage, and stops at the last page, at
     * one whose end compares below position, or at one whose end equals position when
     * preferPrevious is set. Example: with preferPrevious, a position equal to page 0's end gives
     * page 0; without it the walk goes on to page 1. It returns null when a page cannot be
     * produced or has no end.
     */
    public PageLayout findPage(TextCursor position, boolean preferPrevious) {
        int index = 0;
        PageLayout page;
        while (true) {
            page = getPage(index);
            if (page == null) {
                return null;
            }
            TextCursor pageEnd = page.getEndPosition(this);
            if (pageEnd == null) {
                return null;
            }
            int comparison = pageEnd.compareTo(position);
            if (page.lastPage || comparison < 0 || comparison == 0 && preferPrevious) {
                break;
            }
            index++;
        }
        return page;
    }

    public PageLayout getPageFor(EngineObject shape) {
        PageLayout found = null;
        int pageCount = pages.size();
        int pageIndex = 0;
        while (pageIndex < pageCount) {
            PageLayout page = pages.get(pageIndex);
            int objectCount = page.floatingObjects.size();
            int objectIndex = 0;
            while (true) {
                if (objectIndex >= objectCount) {
                    page = found;
                    break;
                }
                FramePosition object = page.floatingObjects.get(objectIndex);
                if (object.frameModel != null && object.frameModel.getShape() == shape) {
                    break;
                }
                objectIndex++;
            }
            pageIndex++;
            found = page;
        }
        return found;
    }

    /**
     * A null section gives null and stores nothing. It does not check for an existing geometry;
     * getPageGeometry does that first.
     */
    PageGeometry addPageGeometry(SectionPage section) {
        PageGeometry geometry = null;
        if (section != null) {
            geometry = new PageGeometry(section);
            shapeWrappers.add(geometry);
        }
        return geometry;
    }

    /**
     * Reads characters one at a time from the engine, from start up to but not including end,
     * turning each '\r' into '\n'. Example: "ab\rc" gives "ab\nc". An end at or before start gives
     * an empty string.
     */
    public String getText(TextRange range) {
        TextCursor start = range.getStart();
        TextCursor end = range.getEnd();
        int position = start.getPosition();
        int endPosition = end.getPosition();
        StringBuilder builder = new StringBuilder();
        for (; position < endPosition; position++) {
            char c = engine.getCharAt(position);
            if (c != '\r') {
                builder.append(c);
            } else {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public void setZoomScale(float zoomScale) {
        this.zoomScale = zoomScale;
    }

    /**
     * Colours the text of insertions from the page's tracked changes, using offsets from the range
     * start. Three cases clip a mark to the range. Example, range 100..150: a mark at 90..120
     * colours 0..20, one at 110..130 colours 10..30, and one at 140..170 colours 40..50. A mark
     * starting exactly at the range start falls only under the first case. The colour value is the
     * mark's getRecordVersion.
     */
    void applyRevisionColors(StyledText text, TextRange range, PageLayout page) {
        int rangeStart = range.getStart().getPosition();
        int rangeEnd = range.getEnd().getPosition();
        ArrayList<TrackedChange> marks = page.trackedChanges;
        boolean markupView = isMarkupView();
        int count = marks.size();
        for (int i = 0; i < count; i++) {
            TrackedChange mark = marks.get(i);
            if (markupView && mark.changeType == ChangeType._tc_insert_text
                    || !markupView && mark.changeType == ChangeType._tc_insert_text) {
                int markStart = mark.document.getRange().getStart().getPosition();
                int markEnd = mark.document.getRange().getEnd().getPosition();
                int from = 0;
                int to = 0;
                boolean overlaps = false;
                if (markStart <= rangeStart && markEnd > rangeStart) {
                    from = 0;
                    to = Math.min(markEnd, rangeEnd) - rangeStart;
                    overlaps = true;
                } else if (markStart > rangeStart && markEnd <= rangeEnd) {
                    from = markStart - rangeStart;
                    to = markEnd - rangeStart;
                    overlaps = true;
                } else if (markStart < rangeEnd && markEnd > rangeEnd) {
                    from = markStart - rangeStart;
                    to = rangeEnd - rangeStart;
                    overlaps = true;
                }
                if (overlaps && (markupView && mark.changeType == ChangeType._tc_insert_text
                        || !markupView && mark.changeType == ChangeType._tc_insert_text)) {
                    Range span = Range.of(from, to - from);
                    int color = mark.getRecordVersion();
                    text.addAttribute(span, new TextAttribute(AttributeKey._text_color, color));
                }
            }
        }
    }

    /**
     * After delta characters are inserted or deleted at position without relayout, moves the
     * positions stored in laid-out pages. On the position's page, each column is shifted by
     * shiftColumn. Every later page in the list is shifted by shiftPage. Each of these pages also
     * passes delta to page.cursor.applyStyle. Nothing happens when no page is found.
     */
    void shiftLayout(TextCursor position, int delta) {
        PageLayout page = findPage(position, isStickToPreviousPage());
        if (page != null) {
            int columnCount = page.lines.size();
            for (int i = 0; i < columnCount; i++) {
                shiftColumn(position, page.lines.get(i), delta);
            }
            page.cursor.applyStyle(delta);
            int nextIndex = pages.indexOf(page) + 1;
            PageLayout next;
            if (nextIndex < pages.size()) {
                next = pages.get(nextIndex);
            } else {
                next = null;
            }
            while (next != null) {
                shiftPage(next, delta, position);
                next.cursor.applyStyle(delta);
                // Later pages are reached by list position through indexOf until the end of the
                // list.
                int followingIndex = pages.indexOf(next) + 1;
                if (followingIndex < pages.size()) {
                    next = pages.get(followingIndex);
                    continue;
                }
                next = null;
            }
        }
    }

    /**
     * The text from start to end is about to be laid out again on page: the page's text ranges and
     * tracked changes in it are dropped, and that layout records them again.
     */
    public void updateRange(TextCursor start, TextCursor end, PageLayout page) {
        page.removeRangesBetween(start, end);
        page.removeChangesIn(new TextRange(start, end));
    }

    public void setPageSelection(TextCursor start, TextCursor end, PageLayout page) {
        page.setSelection(start, end);
    }

    /**
     * Advances each line in column whose start compares below position by delta, re-applying the
     * column's selection after each one. For a table that spans position, the column's end mark
     * moves by delta. Every cell's column is then shifted recursively. Example: a table at 50 of
     * length 20 with position 60 spans it, since 50 ≤ 60 and 70 > 60.
     */
    void shiftColumn(TextCursor position, LayoutLine column, int delta) {
        ArrayList<LayoutElement> elements = column.getElements();
        int count = elements.size();
        for (int i = 0; i < count; i++) {
            LayoutElement element = elements.get(i);
            if (element instanceof PageSpread) {
                PageSpread line = (PageSpread) element;
                if (line.getStart().compareTo(position) < 0) {
                    line.advance(delta);
                    column.applySelection();
                }
            } else if (element instanceof Row) {
                Row table = (Row) element;
                Schedule tableNode = table.model;
                if (tableNode.getStart() <= position.getPosition()) {
                    int tablePosition = tableNode.getStart();
                    if (tableNode.getLength() + tablePosition > position.getPosition()) {
                        column.endMark.moveBy(delta);
                    }
                }
                int rowCount = table.cells.size();
                for (int row = 0; row < rowCount; row++) {
                    LineBox rowLayout = table.cells.get(row);
                    int cellCount = rowLayout.runs.size();
                    for (int cell = 0; cell < cellCount; cell++) {
                        shiftColumn(position, rowLayout.runs.get(cell).owner, delta);
                    }
                }
            }
        }
    }

    /**
     * If the engine throws, the error is logged and the layout still goes on: the page is looked
     * up and invalidated and the selection collapses. The page is looked up after the delete, from
     * the range start. The selection ends up collapsed at the range start, with the cursor there.
     */
    void deleteContent(TextRange range, boolean invalidate) {
        Math.max(0, range.getStart().getPosition());
        try {
            engine.deleteContent(range);
        } catch (Exception e) {
            Log.e("DocumentInfo", "Engine exception - DeleteContent", e);
            O2Log.caughtException(e);
        }
        PageLayout page = findPage(range.getStart(), false);
        if (invalidate) {
            invalidatePagesFrom(page);
        }
        getSelectionRange().setRange(range);
        collapseSelectionToStart();
    }

    /** After a table is inserted: its header rows and left and right columns are set apart by its style, the pages from it are laid out again and the cursor goes to the table. */
    public void selectTable(Schedule table, TableInsertInfo info) {
        TableStyleOptions options = new TableStyleOptions();
        options.headerRowCount = info.headerRows;
        options.headerColumnCount = info.leftColumns;
        options.lastColumn = info.rightColumns > 0;
        applyTableStyle(table, options);
        options.release();
        TextCursor anchor = table.getCursorAnchor();
        invalidatePagesFrom(findPage(anchor, true));
        moveCursorTo(anchor);
    }

    /** Applies the toolbar's table style to table: its header rows set apart, the other parts as the defaults of TableStyleOptions. */
    public void applyPageStyle(Schedule table, TableStyle style) {
        TableStyleOptions options = new TableStyleOptions();
        options.headerRowCount = style.headerRowCount;
        applyTableStyle(table, options);
        options.release();
    }

    /**
     * Splits rows into header, total and body rows. The first headerRowCount rows are headers, the
     * last totalRowCount rows are totals, and the rest are body rows, alternating with banded rows
     * when banding is on. Example: 6 rows, 1 header, 1 total, banding on: 0 header, 1 row, 2
     * banded, 3 row, 4 banded, 5 total. A row that could be both is a header. Every child must be
     * a TableRow2.
     */
    public void applyTableStyle(Schedule table, TableStyleOptions options) {
        table.applyStyle(options);
        int rowCount = table.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            TableRow2 row = (TableRow2) table.getChild(i);
            boolean isTotalRow;
            boolean isHeaderRow;
            if (i > options.headerRowCount - 1) {
                if (i >= rowCount - options.totalRowCount) {
                    row.setStyle(options.totalRowStyle);
                    isTotalRow = true;
                } else {
                    row.setStyle(options.bandedRows && (i - options.headerRowCount) % 2 == 1
                            ? options.bandedRowStyle : options.rowStyle);
                    isTotalRow = false;
                }
                isHeaderRow = false;
            } else {
                row.setStyle(options.headerRowStyle);
                isTotalRow = false;
                isHeaderRow = true;
            }
            applyRowStyle(row, options, isHeaderRow, isTotalRow);
        }
    }

    /**
     * Applies the mask's fields to the whole cell as character style. Each bit picks one field: 1
     * font size, 2 underline colour, 4 spacing, 8 complex-script size, 0x10 font name, 0x20 East
     * Asian size, 0x40 italic. Bits 1, 8 and 0x20 all set the same font size, so the last one set
     * wins: mask 0x21 takes the East Asian size. A mask of 0 changes nothing. The cell's first
     * child must be a DataCell whose first child is a TextRun2.
     */
    void applyCellTextStyle(CellRecord3 cell, CellTextStyle textStyle) {
        if (textStyle.format.mask != 0) {
            DataCell firstParagraph = (DataCell) cell.getChild(0);
            // An empty first run is removed before the style is applied.
            if (GraphicsUtils.isEmptyRun((TextRun2) firstParagraph.getChild(0))) {
                firstParagraph.removeChildAt(0);
            }
            CharacterProps style = new CharacterProps(null);
            if ((textStyle.format.mask & 1) > 0) {
                style.setFontSize(textStyle.format.fontSize, 1.0);
            }
            if ((textStyle.format.mask & 2) > 0) {
                style.setUnderlineColor(textStyle.format.underlineColor);
            }
            if ((textStyle.format.mask & 4) > 0) {
                style.setCharacterSpacing(textStyle.format.characterSpacing);
            }
            if ((textStyle.format.mask & 8) > 0) {
                style.setFontSize(textStyle.format.complexScriptFontSize, 1.0);
            }
            if ((textStyle.format.mask & 0x10) > 0) {
                style.setFont(new MutableString(textStyle.format.fontName));
            }
            if ((textStyle.format.mask & 0x20) > 0) {
                style.setFontSize(textStyle.format.eastAsianFontSize, 1.0);
            }
            if ((textStyle.format.mask & 0x40) > 0) {
                style.setItalic(textStyle.format.italic);
            }
            DocumentEditor2 engine = this.engine;
            TextCursor start = cell.createCursor();
            // The style spans from the cell's start for its full length.
            engine.applyCharStyle(start, start.copyWithFlag(cell.getLength(), Constants.TriState._invalid_bool), style);
        }
    }

    /**
     * Header and total rows take their own text style for every cell. Body cells take the body
     * text style, and those in the first headerColumnCount columns are also shaded. Example: a
     * headerColumnCount of 1 shades only cell 0.
     */
    void applyRowStyle(TableRow2 row, TableStyleOptions options, boolean isHeaderRow, boolean isTotalRow) {
        int cellCount = row.getChildCount();
        for (int i = 0; i < cellCount; i++) {
            CellRecord3 cell = (CellRecord3) row.getChild(i);
            if (!isHeaderRow && !isTotalRow) {
                if (i <= options.headerColumnCount - 1) {
                    TableCellUtils.applyShading(cell, options.firstColumnShading);
                }
                applyCellTextStyle(cell, options.bodyTextStyle);
            } else if (isHeaderRow) {
                applyCellTextStyle(cell, options.headerTextStyle);
            } else {
                applyCellTextStyle(cell, options.totalTextStyle);
            }
        }
    }

    /**
     * A null style clears the pending style. The first non-null style is copied whole. Later
     * styles are merged one property at a time, and only the properties the style actually carries
     * (those whose fetch or query reports true) overwrite the pending ones. fontChanged is set on
     * every call, clears included.
     */
    public void mergeTypingStyle(CharacterProps style) {
        fontChanged = true;
        if (GraphicsUtils.isNotNull(style)) {
            if (GraphicsUtils.isNull(paragraphDefaults)) {
                paragraphDefaults = (CharacterProps) style.copy();
            } else {
                BoolHolder bold = new BoolHolder(false);
                BoolHolder italic = new BoolHolder(false);
                TextEnums.UnderlineHolder underline = new TextEnums.UnderlineHolder();
                TextEnums.ScriptHolder script = new TextEnums.ScriptHolder();
                TextEnums.CapsHolder caps = new TextEnums.CapsHolder();
                MutableDouble fontSize = new MutableDouble(0.0);
                IntHolder textColor = new IntHolder(0);
                IntHolder highlightColor = new IntHolder(0);
                if (style.fetchBold(bold)) {
                    paragraphDefaults.setBold(bold.get());
                }
                if (style.fetchItalic(italic)) {
                    paragraphDefaults.setItalic(italic.get());
                }
                if (style.loadUnderlineType(underline)) {
                    paragraphDefaults.setUnderlineType(underline.getValue());
                }
                if (style.loadVerticalAlign(script)) {
                    paragraphDefaults.setVerticalAlign(script.getValue());
                }
                if (style.queryCaps(caps)) {
                    paragraphDefaults.setCapsType(caps.getValue());
                }
                if (style.fetchFontSize(fontSize, false)) {
                    paragraphDefaults.setFontSize(fontSize.get(), 1.0);
                }
                CellHolder font = new CellHolder();
                if (style.fetchFont(font, false)) {
                    MutableString fontName = (MutableString) font.takeCell();
                    paragraphDefaults.setFont(fontName);
                }
                if (style.queryTextColor(textColor)) {
                    paragraphDefaults.setTextColor(textColor.get());
                }
                if (style.queryHighlightColor(highlightColor)) {
                    paragraphDefaults.setHighlight(highlightColor.get());
                }
            }
        } else {
            paragraphDefaults = null;
        }
    }

    /**
     * Writes a full set of attributes over span, so every attribute is reset and none is carried
     * over from earlier text. A null style gives the defaults: black text, no highlight, 11 points
     * and no font name. Shadows count only when they are enabled outer shadows. The overline flag
     * is treated as hidden text, which becomes zero-width non-joiners unless the host draws
     * paragraph markers.
     */
    void applyCharStyle(CharacterProps style, StyledText text, Range span) {
        // -16777216 is the value of Color.BLACK: opaque black.
        int textColor = -16777216;
        int highlightColor = 0;
        boolean bold = false;
        boolean italic = false;
        boolean hidden = false;
        TextEnums.UnderlineStyle underline = TextEnums.UnderlineStyle._dus_none;
        TextEnums.ScriptStyle script = TextEnums.ScriptStyle._dsss_normal;
        TextEnums.CapsMode caps = TextEnums.CapsMode._dcs_normal;
        int strikethrough = 0;
        int underlineColor = 0;
        GradientFill gradient = null;
        EffectTarget shadow;
        float fontSize;
        MutableString fontName;
        if (style != null) {
            textColor = style.getTextColor();
            highlightColor = style.getHighlightColor();
            bold = style.isBold();
            italic = style.isItalic();
            hidden = style.isOverlineSet();
            underline = style.getUnderline();
            // The underline colour is read, and later written, only when the text is underlined.
            if (underline != TextEnums.UnderlineStyle._dus_none) {
                ColorValue color = style.getUnderlineColor();
                if (color == null) {
                    underlineColor = 0;
                } else {
                    underlineColor = color.getColor();
                }
            }
            script = style.getScript();
            switch (style.getStrikethrough()) {
                case _dss_single:
                    strikethrough = 1;
                    break;
                case _dss_double:
                    strikethrough = 2;
                    break;
                default:
                    break;
            }
            caps = style.getCaps();
            fontSize = (float) style.getFontSize();
            fontName = style.getFontName();
            Fill fill = style.getFill();
            if (fill != null && fill.getFillType() == TextEnums.FillKind._ft_gradient) {
                gradient = style.getFill().getGradient();
            }
            shadow = style.getShadow();
            if (shadow == null || !shadow.isEnabled() || shadow.getType() != Constants.ShadowKind._ss_outer) {
                shadow = null;
            }
        } else {
            underlineColor = 0;
            shadow = null;
            strikethrough = 0;
            fontName = null;
            fontSize = 11.0F;
        }
        // Font names go through FontRegistry here, not through getFontIndex.
        int fontIndex = FontRegistry.indexOf(fontName);
        // A highlight with zero alpha is stored as 0.
        int visibleHighlight = Color.alpha(highlightColor) == 0 ? 0 : highlightColor;
        text.addAttribute(span, new TextAttribute(AttributeKey._font_size, fontSize));
        text.addAttribute(span, new TextAttribute(AttributeKey._font_name_index, fontIndex));
        text.addAttribute(span, new TextAttribute(AttributeKey._text_color, textColor));
        text.addAttribute(span, new TextAttribute(AttributeKey._text_highlight, visibleHighlight));
        text.addAttribute(span, new TextAttribute(AttributeKey._bold, bold));
        text.addAttribute(span, new TextAttribute(AttributeKey._italic, italic));
        text.addAttribute(span, new TextAttribute(AttributeKey._underline, underline.getValue()));
        if (underline != TextEnums.UnderlineStyle._dus_none) {
            text.addAttribute(span, new TextAttribute(AttributeKey._underline_color, underlineColor));
        }
        text.addAttribute(span, new TextAttribute(AttributeKey._script_style, script.getValue()));
        text.addAttribute(span, new TextAttribute(AttributeKey._strikethrough, strikethrough));
        text.addAttribute(span, new TextAttribute(AttributeKey._gradient, gradient));
        text.addAttribute(span, new TextAttribute(AttributeKey._shadow, shadow));
        text.addAttribute(span, new TextAttribute(AttributeKey._small_caps, false));
        if (caps != TextEnums.CapsMode._dcs_normal) {
            // The case change rewrites the span in place, so upper-casing is done per character to
            // keep the string length. The loops below index the original and the upper-case text
            // by the same i, and String.toUpperCase maps 'ß' to "SS", which would break that.
            String original = text.getText().substring(span.start, span.start + span.length);
            char[] upperChars = original.toCharArray();
            for (int c = 0; c < upperChars.length; c++) {
                upperChars[c] = Character.toUpperCase(upperChars[c]);
            }
            String upper = new String(upperChars);
            StyledText.replaceRange(text, span, upper);
            // Small caps: characters that were lower case are drawn smaller.
            if (caps == TextEnums.CapsMode._dcs_small_caps) {
                // Marks runs of characters that upper-casing changed. Example: "aBc" becomes
                // "ABC", so spans 0..1 and 2..3 are marked small caps.
                for (int i = 0; i < span.length; i++) {
                    if (original.charAt(i) != upper.charAt(i)) {
                        int runEnd;
                        for (runEnd = i + 1; runEnd < span.length && original.charAt(runEnd) != upper.charAt(runEnd); runEnd++) {}
                        text.addAttribute(Range.of(span.start + i, runEnd - i),
                                new TextAttribute(AttributeKey._small_caps, true));
                        i = runEnd - 1;
                    }
                }
            }
        }
        // Runs after the case change, and the replacement keeps the text's length.
        if (hidden && !host.getDrawParagraphMarkers()) {
            for (int i = 0; i < span.length; i++) {
                text.setCharAt(span.start + i, '\u200c');
            }
        }
    }

    /**
     * Marks every page from page.index to the last as needing layout and clears its contents. The
     * pages stay in the list. A null page does nothing.
     */
    void invalidatePagesFrom(PageLayout page) {
        if (page != null) {
            int index = page.index;
            int count = getPageCount();
            for (; index < count; index++) {
                PageLayout pageLayout = pages.get(index);
                pageLayout.setNeedsLayout(true);
                pageLayout.clearLayout();
            }
        }
    }

    /**
     * A footnote or endnote was added or removed. Notes are numbered through the whole document and
     * take room at the foot of their pages, so every page is laid out again.
     */
    public void refreshNotes() {
        if (!pages.isEmpty()) {
            invalidatePagesFrom(pages.get(0));
        }
    }

    /**
     * Shifts every column of a page after the edited one by delta through shiftPageColumn.
     */
    void shiftPage(PageLayout page, int delta, TextCursor position) {
        int columnCount = page.lines.size();
        for (int i = 0; i < columnCount; i++) {
            shiftPageColumn(page, delta, page.lines.get(i), position);
        }
    }

    /**
     * Unlike shiftColumn, lines starting at or before position move, tables are always recursed
     * without moving an end mark, and the selection is re-applied once per column after the loop.
     */
    void shiftPageColumn(PageLayout page, int delta, LayoutLine column, TextCursor position) {
        ArrayList<LayoutElement> elements = column.getElements();
        int count = elements.size();
        for (int i = 0; i < count; i++) {
            LayoutElement element = elements.get(i);
            if (element instanceof PageSpread) {
                PageSpread line = (PageSpread) element;
                if (line.getStart().compareTo(position) <= 0) {
                    line.advance(delta);
                }
            } else if (element instanceof Row) {
                Row table = (Row) element;
                int rowCount = table.cells.size();
                for (int row = 0; row < rowCount; row++) {
                    LineBox rowLayout = table.cells.get(row);
                    int cellCount = rowLayout.runs.size();
                    for (int cell = 0; cell < cellCount; cell++) {
                        shiftPageColumn(page, delta, rowLayout.runs.get(cell).owner, position);
                    }
                }
            }
        }
        column.applySelection();
    }

    /**
     * Receives the plain text appendParagraph collected for a range with collectText set, together
     * with the range start; it does nothing here.
     */
    void onTextAppended(PageLayout page, String text, int position) {}

    /**
     * Turning editing off takes a snapshot of the engine, which must be a DocumentEditor2.
     * getDocument then returns that snapshot.
     */
    public void setEditable(boolean editable) {
        if (this.editable != editable) {
            this.editable = editable;
            if (!this.editable) {
                // A snapshot is taken on each switch to false. Turning editing back on makes
                // getDocument return the live engine again.
                snapshotDocument = engine.createSnapshot();
            }
        }
    }

    public boolean isEditingEnabled() {
        return editingEnabled;
    }

    public void setEditingEnabled(boolean editingEnabled) {
        this.editingEnabled = editingEnabled;
    }

    /**
     * Moves the cursor to the text under point on page, seeking with the current affinity and
     * storing the affinity the seek reports, then collapses the selection there. If the cursor
     * lands exactly on the page's end, it sticks to this page with atParagraphEnd off, so findPage
     * resolves it to this page. Returns whether the position changed; a null page does nothing and
     * returns false.
     */
    public boolean moveCursorToPoint(LayoutPoint point, PageLayout page) {
        boolean moved = false;
        if (page != null) {
            BoolHolder affinity = new BoolHolder(atParagraphEnd);
            TextCursor previous = getCursor().copy();
            LayoutUtils.seekToPoint(getCursor(), DocumentPoint.of(point.x, point.y), page, affinity);
            moved = previous.getPosition() != getCursor().getPosition();
            atParagraphEnd = affinity.get();
            selectionRange.setStart(getCursor());
            selectionRange.setEnd(getCursor());
            TextCursor pageEnd = page.getEndPosition(this);
            if (pageEnd != null && pageEnd.compareTo(getCursor()) == 0) {
                setStickToPreviousPage(true);
                setAtParagraphEnd(false);
            }
        }
        return moved;
    }

    /**
     * Inserts typed text at the cursor after deleting any selection. It returns true when pages
     * were invalidated and laid out again, and false when stored positions were only shifted, or
     * when the manager is not editable or the engine throws. Simple typing takes the fast path.
     * Breaks, tabs, tables, a replaced selection, a first use of a changed font, or
     * shouldSuppressOrphanLines force a relayout.
     */
    public boolean insertText(String input) {
        boolean fullRelayout = false;
        if (editable) {
            String text = input.replace('\n', '\r');
            // 13 and 9 are the character codes of '\r' and '\t'.
            boolean hasBreak = text.indexOf(13) != -1;
            boolean hasTab = text.indexOf(9) != -1;
            boolean replacesSelection = !selectionRange.isCollapsed();
            boolean selectionAtDocumentStart;
            boolean forceRelayout;
            if (replacesSelection) {
                // For a selection starting at 0, the last selected character survives the delete
                // and is removed after the insert. Example: selecting 0..5 deletes 0..4; the kept
                // character sits after inserted "xy" at 2 and is deleted as 2..3.
                if (selectionRange.getStart().getPosition() == 0) {
                    selectionRange.getEnd().moveBy(-1);
                    selectionAtDocumentStart = true;
                } else {
                    selectionAtDocumentStart = false;
                }
                engine.deleteContent(selectionRange);
                selectionRange.setEnd(selectionRange.getStart());
                getCursor().copyFrom(selectionRange.getStart());
                forceRelayout = true;
            } else {
                selectionAtDocumentStart = false;
                forceRelayout = false;
            }
            // A break typed at the very start of a table goes after the table instead.
            if (hasBreak && !replacesSelection) {
                // position is the cursor object itself, so setOffset moves the cursor to the
                // table's end position less one.
                TextCursor position = cursor;
                Schedule table = position.getTable(Integer.MAX_VALUE);
                if (table != null) {
                    DataCell cell = position.getParagraph();
                    if (cell.getParent() instanceof CellRecord3) {
                        CellRecord3 tableCell = (CellRecord3) cell.getParent();
                        if (tableCell == table.getChild(0).getChild(0)
                                && position.compareTo(tableCell.createCursor()) == 0) {
                            position.setOffset(table.getEndPosition() - 1);
                        }
                    }
                }
            }
            // Copied before inserting, so it marks where the new text starts; startPage is
            // compared with the cursor's page at the end.
            TextCursor insertPosition = getCursor().copy();
            PageLayout startPage = findPage(insertPosition, true);
            try {
                engine.insertText(getCursor(), new MutableString(text));
            } catch (Exception e) {
                Log.e("DocumentInfo", "Engine exception - InsertText", e);
                O2Log.caughtException(e);
                // The selection has already been deleted and the cursor moved by this point.
                return fullRelayout;
            }
            if (selectionAtDocumentStart) {
                TextCursor next = getCursor().copy();
                next.moveBy(1);
                engine.deleteRange(getCursor(), next);
            }
            collapseSelectionToCursor();
            // Text ending in a paragraph mark leaves the caret at the start of the new paragraph,
            // not stuck to the previous page.
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\r') {
                setAtParagraphEnd(true);
                setStickToPreviousPage(false);
            }
            PageLayout page = findPage(insertPosition, isStickToPreviousPage());
            if (page != null) {
                if (GraphicsUtils.isNotNull(paragraphDefaults)) {
                    // The pending style covers exactly the inserted span, from insertPosition to
                    // the moved cursor.
                    engine.applyCharStyle(insertPosition, getCursor(), paragraphDefaults);
                    if (fontChanged) {
                        fontChanged = false;
                        forceRelayout = true;
                    }
                }
                Schedule table = getCursor().getTable(Integer.MAX_VALUE);
                if (!forceRelayout && !hasBreak && !hasTab && table == null
                        && !LayoutUtils.shouldSuppressOrphanLines(insertPosition, page, text.length(), this)) {
                    // Fast path: the stored positions after the insertion move by the text's
                    // length instead of being laid out again.
                    shiftLayout(insertPosition, text.length());
                    if (isShowRevisions()) {
                        PageSpread line = page.findItem(insertPosition, getCaretAffinity());
                        if (GraphicsUtils.isNotNull(line)) {
                            shiftRanges(line.getEnd(), text.length());
                        }
                    }
                    fullRelayout = false;
                } else {
                    // Inside a table every page is invalidated. Otherwise invalidation starts from
                    // the previous page, or from this page when it is the first. The page is then
                    // laid out again at once.
                    if (table != null) {
                        invalidatePagesFrom(pages.get(0));
                    } else {
                        PageLayout previous = page.getPreviousPage();
                        invalidatePagesFrom(previous == null ? page : previous);
                    }
                    LayoutUtils.getOrCreatePage(page.index, this);
                    fullRelayout = true;
                }
                // When the insertion carried the cursor onto another page, the caret moves to
                // paragraph-end affinity and stops sticking to the previous page.
                if (findPage(getCursor(), true) != startPage) {
                    setAtParagraphEnd(true);
                    setStickToPreviousPage(false);
                }
            }
        }
        return fullRelayout;
    }

    /**
     * Scales by the first page at the current zoom, so at least one page must exist; an empty list
     * throws from pages.get(0).
     */
    float scaleToPage(float value) {
        PageLayout page = pages.get(0);
        return GraphicsUtils.isNotNull(page) ? page.scaleValue(value, getZoomScale()) : 0.0F;
    }

    /**
     * Uses the stored caret affinity.
     */
    public float getCaretOffset(TextCursor position, boolean preferPrevious) {
        return computeCaretOffset(position, preferPrevious, atParagraphEnd);
    }

    /**
     * Makes sure the caret's page is laid out, or page 0 when none is found, before asking for the
     * caret. The page passed on may still be null.
     */
    public LayoutPoint computeCaretPosition(TextCursor position, boolean preferPrevious, boolean atEnd) {
        PageLayout page = findPage(position, preferPrevious);
        LayoutUtils.getOrCreatePage(page != null ? page.index : 0, this);
        DocumentPoint caret = LayoutUtils.getCaretPosition(position, page, atEnd);
        return LayoutPoint.of(caret.x, caret.y);
    }

    public DocumentEditor2 getDocument() {
        // editable starts true and a snapshot is taken on every switch to false, so a non-editable
        // manager has one.
        return editable ? engine : snapshotDocument;
    }

    /**
     * The colour index of author's changes (TrackedChange.getContext): the author's place among
     * the document's authors, so each author keeps one colour.
     */
    public int getAuthorColor(MutableString author) {
        DocumentEditor2 document = getDocument();
        MutableString registered = document.registerAuthor(author);
        // The author is registered first, which may add it, and then found by identity among the
        // document's authors. Not finding it gives 0, the same as the first author.
        int count = ArchiveCodec.countItems(document.authors);
        for (int i = 0; i < count; i++) {
            if (ArchiveCodec.itemAt2(document.authors, i) == registered) {
                return i;
            }
        }
        return 0;
    }

    public Paragraph3 getParagraphProperties(TextCursor position) {
        DataCell cell = position.getParagraph();
        return cell != null ? cell.getParaProps() : null;
    }

    /**
     * Looks geometries up by section identity and returns null when none matches.
     */
    PageGeometry findPageGeometry(SectionPage section) {
        int count = shapeWrappers.size();
        PageGeometry geometry;
        for (int i = 0; i < count; i++) {
            geometry = shapeWrappers.get(i);
            if (geometry.section == section) {
                return geometry;
            }
        }
        geometry = null;
        return geometry;
    }

    /**
     * On the position's page, ranges that start strictly after position move by delta. On later
     * pages every range moves, stopping at the first page that is not measured. Example: position
     * 100 and delta 3 move a range at 105..110 to 108..113 and leave one at 100..104. findPage
     * must find a page for position.
     */
    void shiftRanges(TextCursor position, int delta) {
        PageLayout page = findPage(position, false);
        ArrayList<TextRange> ranges = page.getRanges();
        int count = ranges.size();
        for (int i = 0; i < count; i++) {
            TextRange range = ranges.get(i);
            if (range.getStart().getPosition() > position.getPosition()) {
                range.getStart().moveBy(delta);
                range.getEnd().moveBy(delta);
            }
        }
        int nextIndex = pages.indexOf(page) + 1;
        int followingIndex;
        for (PageLayout next = nextIndex < pages.size() ? pages.get(nextIndex) : null; next != null && next.measured;
                next = followingIndex < pages.size() ? pages.get(followingIndex) : null) {
            ArrayList<TextRange> nextRanges = next.getRanges();
            int nextCount = nextRanges.size();
            for (int i = 0; i < nextCount; i++) {
                TextRange range = nextRanges.get(i);
                range.getStart().moveBy(delta);
                range.getEnd().moveBy(delta);
            }
            followingIndex = pages.indexOf(next) + 1;
        }
    }

    public void setSelection(TextRange range) {
        selectionRange.setRange(range);
        // The selection is set first, and then the cursor moves to its start.
        cursor.copyFrom(range.getStart());
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    /**
     * True for the first page, or when the previous page in the list belongs to another section.
     */
    boolean startsSection(PageLayout page) {
        PageLayout previous;
        if (page.index > 0) {
            previous = pages.get(pages.indexOf(page) - 1);
        } else {
            previous = null;
        }
        return previous == null || previous.getSection() != page.getSection();
    }

    public LayoutPoint getCaretPosition(TextCursor position, boolean preferPrevious) {
        return computeCaretPosition(position, preferPrevious, atParagraphEnd);
    }

    public PageGeometry getPageGeometry(SectionPage section) {
        PageGeometry geometry = findPageGeometry(section);
        return geometry == null ? addPageGeometry(section) : geometry;
    }

    /**
     * Copies position into the cursor and collapses the selection onto it.
     */
    public void moveCursorTo(TextCursor position) {
        getCursor().copyFrom(position);
        selectionRange.setStart(getCursor());
        selectionRange.setEnd(getCursor());
    }

    public void deleteRange(TextRange range) {
        deleteContent(range, true);
    }

    public void setShowRevisions(boolean showRevisions) {
        this.showRevisions = showRevisions;
    }

    /** The document holds tracked changes. */
    public boolean hasTrackedChanges() {
        return engine.hasTrackedChanges();
    }

    /** There are revisions to accept or reject: the tracked changes. */
    public boolean hasRevisions() {
        return hasTrackedChanges();
    }

    public boolean isMarkupView() {
        DocumentEditor2 document = getDocument();
        // instanceof is also false for null, so a missing document counts as not in markup view.
        return document instanceof DocumentEditor2 && document.isMarkupView();
    }

    public void setStickToPreviousPage(boolean stickToPreviousPage) {
        this.stickToPreviousPage = stickToPreviousPage;
    }

    public boolean isOriginalView() {
        DocumentEditor2 document = getDocument();
        return document instanceof DocumentEditor2 && document.isOriginalView();
    }

    /**
     * Refuses when not editable. At a paragraph's start, it refuses when the previous sibling is a
     * table, or when the paragraph is its parent's first child and the position one back is in the
     * same container. Elsewhere it refuses when getNodeAt(0) on the position one back returns a
     * node.
     */
    boolean canDeleteBackward(TextCursor position) {
        boolean allowed;
        if (editable) {
            TextCursor previous = position.copyWithFlag(-1, Constants.TriState._invalid_bool);
            if (position.isAtBlockStart()) {
                DataCell cell = position.getParagraph();
                int index = cell.getParent().getChildIndex(cell);
                if (index > 0) {
                    if (cell.getParent().getChild(index - 1) instanceof Schedule) {
                        return false;
                    }
                } else if (previous.getContainer() == position.getContainer()) {
                    return false;
                }
            } else if (GraphicsUtils.isNotNull(previous.getNodeAt(0))) {
                return false;
            }
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }

    public void setAtParagraphEnd(boolean atParagraphEnd) {
        this.atParagraphEnd = atParagraphEnd;
    }

    public boolean isAutoFormat() {
        return autoFormat;
    }

    public boolean isShowRevisions() {
        return showRevisions;
    }

    /**
     * Draft view: the text wraps to the screen width, so the page furniture (headers and footers,
     * page borders, labels) is not drawn.
     */
    public boolean isDraftView() {
        return isWrapToScreenWidth();
    }

    public boolean isWrapToScreenWidth() {
        // A missing host counts as not wrapping.
        return host != null ? host.getDocumentWrapToScreenWidth() : false;
    }

    public void setWidth(float width) {
        screenWidth = width;
    }

    /** An unpaginated layout keeps all its text on one page, as a slide's text does. */
    public void setPaginated(boolean paginated) {
        // STANDARD when paginated, SINGLE_PAGE otherwise.
        layoutMode = paginated ? DocumentLayoutPolicy.STANDARD : DocumentLayoutPolicy.SINGLE_PAGE;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public CharacterProps getParagraphDefaults() {
        return paragraphDefaults;
    }

    public boolean isPlainView() {
        DocumentEditor2 document = getDocument();
        boolean plain;
        if (document instanceof DocumentEditor2) {
            DocumentEditor2 revisions = document;
            plain = revisions.isOriginalView() || revisions.isFinalView();
        } else {
            // instanceof fails for null, so a missing document is not in plain view.
            plain = false;
        }
        return plain;
    }

    public boolean isAtParagraphEnd() {
        return atParagraphEnd;
    }

    /**
     * The default side a position on a boundary is looked up on: true takes the line or paragraph
     * starting there (forward), false the one ending there. It is on from the start, as cursor rects
     * (SelectionHandleController) and typing's fast path (shouldSuppressOrphanLines) need it.
     */
    public boolean isWrapToWidth() {
        return wrapToWidth;
    }

    public void setWrapToWidth(boolean wrapToWidth) {
        this.wrapToWidth = wrapToWidth;
    }

    public boolean isStickToPreviousPage() {
        return stickToPreviousPage;
    }

    public int getPageCount() {
        return pages.size();
    }

    public PageLayout addPage() {
        // The new page's index is the current count, which is its position once appended.
        PageLayout page = new PageLayout(this, pages.size());
        pages.add(page);
        return page;
    }

    public SectionPage getFirstSection() {
        // Null when the engine has no sections.
        return engine.getSectionCount() > 0 ? engine.getSection(0) : null;
    }

    public TextCursor getCursor() {
        return cursor;
    }

    public TextRange getSelectionRange() {
        return selectionRange;
    }

    void collapseSelectionToStart() {
        // Both the cursor and the selection's end move to the selection's start.
        cursor.copyFrom(selectionRange.getStart());
        selectionRange.getEnd().copyFrom(selectionRange.getStart());
    }

    void collapseSelectionToCursor() {
        // Both ends of the selection move to the cursor.
        selectionRange.getStart().copyFrom(getCursor());
        selectionRange.getEnd().copyFrom(getCursor());
    }

    /** The cursor moves to the start of the selection, which stays as it is. */
    void syncCursorToSelection() {
        cursor.copyFrom(selectionRange.getStart());
    }

    /** The cursor keeps to the text after it (a jump to a bookmark or a change lands forward). */
    public void setForward(boolean forward) {
        cursor.setForward(forward);
    }

    /** Width of the screen the text wraps to, in inches. */
    public float getScreenWidth() {
        return screenWidth;
    }

    /** The character format at position. */
    public CharacterProps getCharStyleAt(TextCursor position) {
        return position.getCharacterPropsAtCursor();
    }

    /** The character format of the selected text; null when nothing is selected. */
    public CharacterProps getSelectionCharStyle() {
        return selectionRange.isCollapsed() ? null : selectionRange.getStart().getCharacterPropsAtCursor();
    }

    /** Where typed text goes: the cursor. */
    public TextCursor getInsertionPoint() {
        return cursor;
    }

    public void setSpellCheckEnabled(boolean spellCheckEnabled) {
        this.spellCheckEnabled = spellCheckEnabled;
    }

    /**
     * Deletes the selection, or the one character before the cursor when canDeleteBackward allows
     * it. It returns true when pages were invalidated and laid out again. Before deleting, it
     * records whether the removed character is a paragraph mark or tab and whether the cursor is
     * at the page's start. After deleting, it sets the caret affinity from those and from the
     * cursor's new place. A lone character deletion can take the fast path that shifts positions
     * by -1.
     */
    boolean deleteBackward() {
        boolean hasSelection = !selectionRange.isCollapsed();
        // The selection's start, or the character before the cursor, clamped at 0. Example: a
        // cursor at 0 with no selection checks the character at 0.
        int checkPosition = Math.max(0,
                hasSelection ? selectionRange.getStart().getPosition() : getCursor().getPosition() - 1);
        boolean deleted = false;
        TextCursor deletePosition = getCursor().copy();
        PageLayout page = findPage(deletePosition, false);
        boolean deletedBreak = engine.getCharAt(checkPosition) == '\r';
        boolean deletedTab = engine.getCharAt(checkPosition) == '\t';
        // With a selection this requires the page start to equal the cursor; without one,
        // compareTo must return 1.
        boolean atPageStart = page.getStartPosition(this).compareTo(deletePosition) == (hasSelection ? 0 : 1);
        getCursor().copy().moveBy(-1);
        setAtParagraphEnd(deletedBreak);
        // Set before deleting, and settled again once the outcome is known.
        setStickToPreviousPage(true);
        if (hasSelection) {
            deleted = true;
            engine.deleteContent(selectionRange);
            selectionRange.setEnd(selectionRange.getStart());
            getCursor().copyFrom(selectionRange.getStart());
        } else {
            int position = getCursor().getPosition();
            // A cursor at position 0 deletes nothing.
            if (canDeleteBackward(getCursor()) && position > 0) {
                TextRange range = engine.createRange(position - 1, position);
                engine.deleteContent(range);
                getCursor().copyFrom(range.getStart());
                deleted = true;
            }
        }
        // One position back from the new cursor, used to compare the surrounding tables.
        TextCursor previous = getCursor().copy();
        previous.moveBy(-1);
        int newCheckPosition = Math.max(0,
                hasSelection ? selectionRange.getStart().getPosition() : getCursor().getPosition() - 1);
        boolean nowAfterBreak = engine.getCharAt(newCheckPosition) == '\r';
        boolean atCellStart = getCursor().isAtCellStart();
        Schedule table = getCursor().getTable(Integer.MAX_VALUE);
        Schedule previousTable = previous.getTable(Integer.MAX_VALUE);
        // True only when both positions are in tables and the cursor's table ends before the
        // previous position's table.
        boolean leftTable = table != null && previousTable != null
                ? table.getEndPosition() < previousTable.getEndPosition() : false;
        setAtParagraphEnd(deletedBreak || nowAfterBreak || atPageStart || atCellStart || leftTable);
        // A deleted selection never meets the fast-path test, so it always ends in a relayout.
        boolean fullRelayout = deleted && hasSelection;
        if (deleted) {
            collapseSelectionToCursor();
            PageLayout cursorPage = findPage(getCursor(), false);
            boolean pageChanged = cursorPage.index != page.index;
            boolean containsDeleted = cursorPage.containsPosition(checkPosition);
            // Fast path: one ordinary character removed on the same page, outside a table, and not
            // in the page's new content.
            if (!hasSelection && !deletedBreak && !deletedTab && !pageChanged && !containsDeleted && table == null
                    && !LayoutUtils.shouldSuppressOrphanLines(deletePosition, cursorPage, -1, this)) {
                // The caret sticks to the previous page unless the deletion began at the page's
                // start.
                setStickToPreviousPage(!atPageStart);
                shiftLayout(deletePosition, -1);
                if (isShowRevisions()) {
                    PageSpread line = cursorPage.findItem(deletePosition, getCaretAffinity());
                    if (line != null) {
                        shiftRanges(line.getEnd(), -1);
                    }
                }
            } else {
                if (table != null) {
                    // Inside a table every page is invalidated; otherwise invalidation starts from
                    // the previous page when there is one.
                    invalidatePagesFrom(pages.get(0));
                } else {
                    PageLayout previousPage = cursorPage.getPreviousPage();
                    invalidatePagesFrom(previousPage == null ? cursorPage : previousPage);
                }
                LayoutUtils.getOrCreatePage(cursorPage.index, this);
                fullRelayout = true;
            }
            // A deletion at the page's start never leaves the caret stuck to the previous page.
            if (atPageStart) {
                setStickToPreviousPage(false);
            }
        }
        return fullRelayout;
    }

    public boolean getCaretAffinity() {
        // The same flag as atParagraphEnd.
        return atParagraphEnd;
    }

    public boolean isEmpty() {
        // True when there is no engine or the engine has no root node.
        return engine == null || engine.getRootNode() == null;
    }

    /** Singly linked list of run delegates to attach once the text has been assembled. */
    private static class PendingDelegate {
        public PendingDelegate next;
        public int position;
        public RunDelegate delegate;

        public PendingDelegate(PendingDelegate next, int position, RunDelegate delegate) {
            this.next = next;
            this.position = position;
            this.delegate = delegate;
        }
    }

    /**
     * Delegate for placeholders: 11 points of ascent, no descent, no width, and not drawn.
     */
    private static final class FixedWidthDelegate extends RunDelegate {
        @Override
        public float getAscent() {
            return 11.0F;
        }

        @Override
        public float getDescent() {
            return 0.0F;
        }

        @Override
        public float getWidth() {
            return 0.0F;
        }

        @Override
        public boolean isDrawn() {
            return false;
        }
    }

    /**
     * Delegate for anchors, anchored objects and embedded objects: an ascent of 0.01 inch in
     * points, no width, and not drawn.
     */
    private static final class ZeroWidthDelegate extends RunDelegate {
        @Override
        public float getAscent() {
            return GraphicsUtils.inchesToPointsF(0.01F);
        }

        @Override
        public float getDescent() {
            return 0.0F;
        }

        @Override
        public float getWidth() {
            return 0.0F;
        }

        @Override
        public boolean isDrawn() {
            return false;
        }
    }

    /**
     * Draws a short text in place of one character: a note's reference mark or a page number that
     * is longer than its field's result. It is measured in the font size of the attributes at its
     * offset (11 points when none is set).
     */
    private static final class TextDrawingDelegate extends RunDelegate {
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public TextDrawingDelegate(TextStyle attributes, String text) {
            this.text = text;
            // A missing style, or a font size of 0 or less, falls back to 11 points.
            paint.setTextSize(attributes != null && attributes.fontSize > 0 ? attributes.fontSize : 11.0F);
        }

        @Override
        public float getAscent() {
            // Android's Paint.ascent is negative: the distance above the baseline.
            return paint.ascent();
        }

        @Override
        public float getDescent() {
            return paint.descent();
        }

        @Override
        public float getWidth() {
            return paint.measureText(text);
        }

        @Override
        public String getText() {
            return text;
        }
    }

    /**
     * Delegate that reserves an inline picture's size in the line, taken from the shape recorded
     * on the page.
     */
    private static final class InlineShapeDelegate extends RunDelegate {
        private SectionMarker info;

        public InlineShapeDelegate(SectionMarker info) {
            this.info = info;
        }

        @Override
        public float getAscent() {
            PictureShape shape = info.node;
            float height = GraphicsUtils.inchesToPointsF((float) shape.getHeight());
            // The ascent is the negative shape height in points, and 1.5 points larger when the
            // shape is not a PictureShape2. Example: a height converting to 72 points gives -73.5,
            // or -72 for a PictureShape2.
            return -(!(shape.getShape() instanceof PictureShape2) ? height + 1.5F : height);
        }

        @Override
        public float getDescent() {
            return 0.0F;
        }

        @Override
        public float getWidth() {
            // The width is the shape's width converted from inches to points.
            return GraphicsUtils.inchesToPointsF((float) info.node.getWidth());
        }
    }
 }
