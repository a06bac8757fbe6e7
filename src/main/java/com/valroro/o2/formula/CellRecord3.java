/*
 * Represents one table cell inside a row. It holds the cell's sizing state (an explicit-override
 * flag, a locked flag, a width in twips and a fraction), a merge flag, a column span, a grid
 * offset, and an owned ElementBundle with its background and borders. Geometry queries climb from
 * the cell to its TableRow2 owner and the Schedule above that, then ask the sheet for widths,
 * borders and alignment by row index and offset. The width, shading and override setters wrap
 * their work in setUpdating(true) and afterwards restore the value it returned. When undo is
 * enabled they record an undo action before the change goes through setState or setFormat, which
 * notify the document and refresh layout.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteBuf;
import com.valroro.text.MathUtil;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.Constants.TriState;
import com.valroro.datetime.ColorMath;
import com.valroro.datetime.ByteArrays;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import com.valroro.o2.formula.TextEnums.Alignment;

public class CellRecord3 extends Document2 {
    /**
     * Set when the cell's width was given explicitly; clearOverride resets it through resetState.
     */
    public boolean hasOverride = false;
    /**
     * True when the width is held as a fraction (setWidthFraction) rather than in twips (setWidth,
     * updateWidth).
     */
    public boolean locked = false;
    public int dayMinutes = 0;
    public double dayFraction = 0.0;
    /**
     * Marks a cell that continues the vertical merge of the cell above it at the same offset;
     * getSpanCount walks these.
     */
    public boolean flagged = false;
    /**
     * Number of grid columns the cell covers; setSpan keeps it at 1 or more.
     */
    public int span = 1;
    /**
     * First grid column of the cell, set by the row's updateCellOffsets; it differs from the index
     * in the row once earlier cells span several columns.
     */
    public int offset = 0;
    /**
     * Owned by the cell: released in dispose, replaced by a copy in setFormatSet, and deep-copied
     * in copyStateTo.
     */
    protected ElementBundle format = null;
    /** The loaded file's cell (w:tc) this cell was read from, retained (see TableRow2.setCellLayout); null for a new cell. */
    public CellLayout layout = null;

    public CellRecord3() {
        this.hasOverride = false;
        this.locked = false;
        this.dayMinutes = 0;
        this.dayFraction = 0.0;
        this.flagged = false;
        this.span = 1;
        this.offset = 0;
        this.format = null;
    }

    public CharacterProps getEditor() {
        return super.getHostLink(true);
    }

    /** The paragraph properties the cell inherits (from its row and table), as getEditor gives the character ones. */
    public Paragraph3 getView() {
        return super.getParaProps();
    }

    public ElementBundle getFormatSet() {
        return this.format;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getRow() {
        return ((TableRow2) this.getOwner()).getIndexInParent();
    }

    /** A cursor at the start of the cell's content (see createCursor). */
    public TextCursor getTextCursor() {
        return createCursor();
    }

    /** The row the cell sits in, or null when its owner is not a TableRow2. */
    public TableRow2 getTableRow() {
        LayoutNode2 owner = this.getOwner();
        return owner instanceof TableRow2 ? (TableRow2) owner : null;
    }

    public Schedule getSheet() {
        LayoutNode2 owner = this.getOwner();
        if (owner instanceof TableRow2) {
            LayoutNode2 grandOwner = owner.getOwner();
            if (grandOwner instanceof Schedule) {
                return (Schedule) grandOwner;
            }
        }
        return null;
    }

    public CellBorders getCellBorders() {
        return this.getSheet().getCellBorders(this.getRow(), this.getOffset());
    }

    public CellBorders getFormatCopy() {
        return this.format != null ? this.format.getBackground() : null;
    }

    /** The cell's vertical alignment (w:vAlign), resolved through the table's styles; top when unset. */
    public LayoutEnums.VerticalAlign getVerticalAlign() {
        return this.getSheet().getVerticalAlignAt(this.getRow(), this.getOffset());
    }

    /** The cell that heads the vertically merged range this cell is in (itself when not merged; see Schedule.findCell). */
    public CellRecord3 getCellRange() {
        return this.getSheet().findCell(this.getRow(), this.getOffset());
    }

    public boolean isOverride() {
        return this.hasOverride;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * The width in twips over 1440 twips to the inch, for example 720 gives 0.5. This is separate
     * from dayFraction, which getFraction returns.
     */
    public double getWidthInches() {
        return this.dayMinutes / 1440.0;
    }

    public int getWidthTwips() {
        return this.dayMinutes;
    }

    public double getFraction() {
        return this.dayFraction;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public double getWidthFraction() {
        // The summed width is narrowed to short before dividing, for example 2880 twips gives 2.0.
        return (short) this.getWidth() / 1440.00;
    }

    public int getWidth() {
        return this.getWidth(true);
    }

    // Counts this row plus the following rows whose cell at the same offset is flagged.
    public int getSpanCount() {
        int row = this.getRow();
        int offset = this.getOffset();
        Schedule sheet = this.getSheet();

        // For example, a cell in row 2 whose cells below, in rows 3 and 4, are flagged while row
        // 5's is not: the loop visits 3, 4 and 5, ends with iterRow 5, and returns 3. An unmerged
        // cell returns 1.
        boolean hasMore = true;
        int iterRow = row;
        while (hasMore) {
            iterRow++;
            hasMore = false;
            TableRow2 iterRowObj = sheet.getRowAt(iterRow);
            if (iterRowObj != null) {
                CellRecord3 cell = iterRowObj.getCellAtOffset(offset);
                if (cell != null && cell.isFlagged()) {
                    hasMore = true;
                }
            }
        }

        return iterRow - row;
    }

    public int getColumnSpan() {
        return this.span;
    }

    @Override
    public int getSpan() {
        // The base class fills cachedSpan when the cache is invalid; an empty cell is then raised
        // to 1, so every cell counts as at least one unit.
        if (!(this.spanValid)) {
            super.getSpan();
            if ((this.cachedSpan == 0)) {
                this.cachedSpan += 1;
            }

        }
        return this.cachedSpan;
    }

    @Override
    public LayoutNode2 newInstance() {
        return new CellRecord3();
    }

    @Override
    public LayoutNode2 createCopy() {
        // A copy of a cell is a StubRecord, not a CellRecord3.
        return new StubRecord();
    }

    public Paragraph3 createView() {
        return (SpanProvider) new SpanProvider(this).autorelease();
    }

    @Override
    public void dispose() {
        if (this.format != null) {
            this.format.release();
            this.format = null;

        }
        if (this.layout != null) {
            this.layout.release();
            this.layout = null;
        }

    }

    @Override
    public CharacterProps getHostLink(boolean allowInheritance) {
        return (ChildrenProvider) new ChildrenProvider(this).autorelease();
    }

    public int getWidth(boolean build) {
        // The width is the sum over the grid columns the cell covers, for example offset 2 and
        // span 2 with column widths 1000 and 1500 give 2500.
        Schedule sheet = this.findCharAncestor();
        int offset = this.getOffset();
        int span = this.getColumnSpan();
        int width = 0;

        for (int i = 0; i < span; i++) {
            width += sheet.getDayMinutes(offset + i, build);
        }

        return width;
    }

    @Override
    public void collectInto(TextBuilder builder, boolean exclusive) {
        // When not exclusive, a tab goes before every cell but the first in its row, so the cells
        // of a row come out tab-separated.
        if (!(exclusive) && (this.getIndexInParent() > 0)) {
            if (builder == null) {
                builder = new TextBuilder();
            }

            ArchiveCodec.appendChar(builder, '\t');
        }

        super.collectInto(builder, exclusive);
        // In exclusive mode, the tab follows the cell's own text instead.
        if (exclusive) {
            if (builder == null) {
                builder = new TextBuilder();
            }

            ArchiveCodec.appendChar(builder, '\t');
        }

    }

    // Adds two flag bytes, an int, a double and one more flag byte.
    @Override
    public int computeByteSize(OwnedDirtyFlag dirty) {
        int size = super.computeByteSize(dirty);
        // 15 bytes, which is the exact tail that readFrom consumes and writeTo produces.
        size += 1 + 1 + 4 + 8 + 1;
        return size;
    }

    @Override
    public int computeLength() {
        int length = super.computeLength();
        // Like getSpan, an empty cell still reports a length of 1.
        if (length == 0) {
            length += 1;
        }

        return length;
    }

    @Override
    public void copyStateTo(LayoutNode2 target, FlagSet flags) {
        super.copyStateTo(target, flags);
        CellRecord3 clone = (CellRecord3) target;
        clone.hasOverride = this.hasOverride;
        clone.locked = this.locked;
        clone.dayMinutes = this.dayMinutes;
        clone.dayFraction = this.dayFraction;
        clone.flagged = this.flagged;
        clone.span = this.span;
        clone.offset = this.offset;
        // The bundle is copied into a fresh ElementBundle, so the clone never shares the source's.
        // When the source has no bundle, the clone's bundle is left as it was, and layout is not
        // copied at all.
        if (this.format != null) {
            clone.format = new ElementBundle();
            this.format.copyTo(clone.format);
        }

    }

    public void applyEdit(CharacterProps style) {
        // The range runs from the start of the cell to its full length, so the style covers all of
        // its content.
        TextCursor start = this.createRange();
        TextCursor end = start.copyWithFlag(this.getLength(), TriState._invalid_bool);
        this.getDocument().applyHeader(start, end, style);
        // The style is released here, so callers hand over their reference to it.
        if (style != null) {
            style.release();
        }

        if (start != null) {
            start.release();
        }

        if (end != null) {
            end.release();
        }

    }

    public void setFontName(MutableString fontName) {
        // The returned earlier value is handed back at the end, so nested updates restore the
        // outer state.
        boolean suspended = this.setUpdating(true);
        DocumentEditor2 doc = this.getDocument();
        // Pending layout is flushed before the batch opens, so it is not folded into the undo
        // entry.
        doc.flushLayout();
        // The edits of all the cell's paragraphs become one undo entry (as TableRow2.setFontName).
        doc.history.beginBatch();
        CharacterProps style = new CharacterProps();
        style.setFont(fontName);
        this.applyEdit(style);
        doc.history.finishPending(ByteArrays.create(new MutableString("Set Cell Text Font Name"), null));
        this.setUpdating(suspended);
    }

    public void setDayFraction(double fraction) {
        // Converts inches to twips, rounding half away from zero, for example 0.5 gives 720 and
        // -0.25 gives -360. The result is then set through setWidth, so it changes the width, not
        // dayFraction.
        short twips = (short) ((int) (((fraction * 1440.0) < 0) ? ((fraction * 1440.0) - 0.5) : ((fraction * 1440.0) + 0.5)));
        this.setWidth(twips);
    }

    public void setCellColors(int foreground, int background, AnimationTypes.ValueKind height) {
        boolean suspended = this.setUpdating(true);
        // Both colours are converted with ColorMath before they are stored in the shading.
        foreground = ColorMath.toPlatformOrderInverse(foreground);
        background = ColorMath.toPlatformOrderInverse(background);
        DocumentEditor2 doc = this.getDocument();
        CellBorders props = new CellBorders(foreground, background, false, false, height);

        if (doc.isUndoEnabled()) {
            // The undo action is recorded before setFormat changes the cell.
            CursorState2 edit = (CursorState2) new SetBackgroundShadingAction(doc, this, props).autorelease();
            doc.addAction(edit);
        }

        // copyStyle is true here, so the cell stores a copy and props stays with the undo action.
        this.setFormat(props, true);
        this.setUpdating(suspended);
    }

    public void applyFormat(CellBorders style) {
        // A bundle is created only when there is a style to put in it. A null style on an existing
        // bundle clears it and leaves it empty.
        if ((this.format == null) && (style != null)) {
            this.format = new ElementBundle();
        }

        if (this.format != null) {
            this.format.clear();
            this.format.setBackground(style);
        }

    }

    public void setFormat(CellBorders style, boolean copyStyle) {
        // With copyStyle false, the same object is stored in the cell and also passed to
        // updateFormat.
        CellBorders styleSrc = copyStyle ? (CellBorders) (style == null ? null : style.copy()) : style;
        this.applyFormat(styleSrc);
        // The original style, not the copy, goes to the document's format sink or content.
        this.updateFormat(style);
        this.refreshLayout(true, true);
    }

    public void setFormatSet(ElementBundle props) {
        // Passing the bundle the cell already holds does nothing; any other value releases the old
        // bundle and stores a copy, or null.
        if (props != this.format) {
            if (this.format != null) {
                this.format.release();
                this.format = null;
            }

            this.format = (ElementBundle) (props != null ? props.copy() : null);
        }

    }

    public void setColor(int color) {
        boolean suspended = this.setUpdating(true);
        color = ColorMath.toPlatformOrderInverse(color);
        DocumentEditor2 doc = this.getDocument();
        // The caller's colour is the background. The other arguments are fixed, and copyStyle is
        // false below, so props itself is stored and shared with the undo action.
        CellBorders props = new CellBorders(0xFF, color, true, false, AnimationTypes.ValueKind._dspt_clear);

        if (doc.isUndoEnabled()) {
            CursorState2 edit = (CursorState2) new SetBackgroundShadingAction(doc, this, props).autorelease();
            doc.addAction(edit);
        }

        this.setFormat(props, false);
        this.setUpdating(suspended);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setFlagged(boolean merged) {
        this.flagged = merged;
    }

    public void setWidth(int dayMinutes) {
        // The earlier value returned here is handed back to setUpdating at the end.
        boolean suspended = this.setUpdating(true);
        DocumentEditor2 doc = this.getDocument();

        if (doc.isUndoEnabled()) {
            // The action is built before setState, while the cell still holds its earlier width.
            CursorState2 edit = (CursorState2) new ApplyIndexAction(doc, this, dayMinutes).autorelease();
            doc.addAction(edit);
        }

        // This sets explicit mode with the lock cleared and the fraction zeroed, so setting a
        // width in twips ends fraction mode.
        this.setState(true, false, dayMinutes, 0.0);
        this.setUpdating(suspended);
    }

    public void setSpanNotify(int span) {
        DocumentEditor2 doc = this.getDocument();
        doc.observer.notifySpan(this, span);
    }

    public void setSpanIndex(int index) {
        DocumentEditor2 doc = this.getDocument();
        // Offsets of all the row's cells are recomputed after the span changes, then the observer
        // is told.
        this.setSpan(index);
        ((TableRow2) this.parent).updateCellOffsets();
        doc.observer.notifySpanIndex(this, index);
    }

    public void setSpan(int cnt) {
        // Values below 1 become 1, for example 0 or -3 give 1.
        this.span = MathUtil.max(1, cnt);
    }

    public void updateFormat(CellBorders style) {
        DocumentEditor2 doc = this.getDocument();
        TableRow2 rowNode = (TableRow2) this.parent;
        Schedule tableNode = (Schedule) rowNode.getOwner();
        int row = rowNode.getIndexInParent();
        int column = this.getIndexInParent();

        // A format sink, when present, takes the change addressed by the table's indices plus the
        // row and column. Otherwise it goes to the document content, if there is any, and with
        // neither nothing is recorded.
        if (doc.formatSink != null) {
            int rowBase = tableNode.getTableIndex();
            int columnBase = tableNode.getSectionIndex();
            doc.formatSink.applyCellFormat(rowBase, columnBase, row, column, style);
        } else if (((ContentHolder) doc.contentHolder).content != null) {
            if (style != null) {
                // The shading's colour and fill; a missing one is written as auto.
                ColorValue leftBorder = style.getLeftBorder();
                // Each missing colour falls back to its own fixed default and counts as visible.
                int leftColor = leftBorder == null ? 0xFF : leftBorder.getColor();
                boolean leftVisible = leftBorder == null ? true : leftBorder.isAuto();
                ColorValue rightBorder = style.getRightBorder();
                int rightColor = rightBorder == null ? 0xFFFFFF00 : rightBorder.getColor();
                boolean rightVisible = rightBorder == null ? true : rightBorder.isAuto();
                ((ContentHolder) doc.contentHolder).content.applyCellStyle((Table) tableNode.style,
                        row, column,
                        leftColor,
                        rightColor,
                        leftVisible,
                        rightVisible,
                        style.getStyle());
            } else {
                ((ContentHolder) doc.contentHolder).content.clearCellStyle((Table) tableNode.style, row, column);
            }
        }

    }

    public void setState(boolean explicit, boolean locked, int dayMinutes, double fraction) {
        DocumentEditor2 doc = this.getDocument();
        // The fields are stored first, so the observer and the layout refresh both see the new
        // values.
        this.storeState(explicit, locked, dayMinutes, fraction);
        doc.observer.notifyState(this, explicit, locked, dayMinutes, fraction);
        this.refreshLayout(true, true);
    }

    public void resetState() {
        // Clears both flags and zeroes the width and fraction, through the same notify and refresh
        // path.
        this.setState(false, false, 0, 0.0);
    }

    public Border getTopBorder() {
        // Each border getter returns null when the cell has no bundle or the bundle has no border
        // set.
        FourSlotNode borders = this.getBorderSet();
        return borders == null ? null : borders.getTop();
    }

    public Border getBottomBorder() {
        FourSlotNode borders = this.getBorderSet();
        return borders == null ? null : borders.getBottom();
    }

    public Border getLeftBorder() {
        FourSlotNode borders = this.getBorderSet();
        return borders == null ? null : borders.getLeftChild();
    }

    public Border getRightBorder() {
        FourSlotNode borders = this.getBorderSet();
        return borders == null ? null : borders.getRightChild();
    }

    public FourSlotNode getBorderSet() {
        return this.format != null ? this.format.getBorder() : null;
    }

    /**
     * Sets the cell's width in minutes (twips) with no undo entry, as the table does when it folds its
     * zoom into the grid widths (see Schedule.recalculateDurations); a locked cell leaves fraction mode.
     */
    public void updateWidth(int dayMinutes) {
        this.setState(true, false, dayMinutes, 0.0);
    }

    public void setWidthFraction(double fraction) {
        boolean suspended = this.setUpdating(true);
        DocumentEditor2 doc = this.getDocument();

        if (doc.isUndoEnabled()) {
            CursorState2 edit = (CursorState2) new ApplyWidthAction(doc, this, fraction).autorelease();
            doc.addAction(edit);
        }

        // The lock marks fraction mode, and the twips width is zeroed, so only the fraction
        // applies.
        this.setState(true, true, 0, fraction);
        this.setUpdating(suspended);
    }

    public void clearOverride() {
        boolean suspended = this.setUpdating(true);

        // Nothing is recorded or changed unless the cell has an explicit override.
        if (this.isOverride()) {
            DocumentEditor2 doc = this.getDocument();

            if (doc.isUndoEnabled()) {
                CursorState2 edit = (CursorState2) new ClearOverrideAction(doc, this).autorelease();
                doc.addAction(edit);
            }

            this.resetState();
        }

        this.setUpdating(suspended);
    }

    // Layout: two flag bytes, a little-endian int, a little-endian double and a flag byte.
    @Override
    public void readFrom(byte[] arr, ByteBuf buffer, OwnedDirtyFlag dirty) {
        super.readFrom(arr, buffer, dirty);
        this.hasOverride = arr[buffer.getPosition()] != 0;
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

        this.locked = arr[buffer.getPosition()] != 0;
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

        // Little-endian, so bytes A0 05 00 00 give 0x05A0, which is 1440 twips.
        this.dayMinutes = (arr[buffer.getPosition()] & 0xFF) + ((arr[buffer.getPosition() + 1] & 0xFF) << 8) +
                ((arr[buffer.getPosition() + 2] & 0xFF) << 16) + ((arr[buffer.getPosition() + 3] & 0xFF) << 24);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 4);
        }

        // Reads eight little-endian bytes, which matches the order writeTo uses for the double.
        this.dayFraction = ByteBuffer.wrap(arr, buffer.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).getDouble();
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 8);
        }

        this.flagged = arr[buffer.getPosition()] != 0;
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

    }

    @Override
    public void writeTo(byte[] arr, ByteBuf buffer, OwnedDirtyFlag dirty) {
        super.writeTo(arr, buffer, dirty);
        arr[buffer.getPosition()] = (byte) (this.hasOverride ? 1 : 0);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

        arr[buffer.getPosition()] = (byte) (this.locked ? 1 : 0);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

        // The int is written least-significant byte first, mirroring readFrom.
        arr[buffer.getPosition()] = (byte) (this.dayMinutes & 255);
        arr[buffer.getPosition() + 1] = (byte) ((this.dayMinutes & 65280) >>> 8);
        arr[buffer.getPosition() + 2] = (byte) ((this.dayMinutes & 16711680) >>> 16);
        arr[buffer.getPosition() + 3] = (byte) ((this.dayMinutes & -16777216) >>> 24);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 4);
        }

        ByteBuffer.wrap(arr, buffer.getPosition(), 8).order(ByteOrder.LITTLE_ENDIAN).putDouble(this.dayFraction);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 8);
        }

        arr[buffer.getPosition()] = (byte) (this.flagged ? 1 : 0);
        if (buffer != null) {
            buffer.setPosition(buffer.getPosition() + 1);
        }

    }

    public void storeState(boolean hasOverride, boolean locked, int dayMinutes, double fraction) {
        // Only assigns the fields, with no notification, layout refresh or undo; setState adds
        // those.
        this.hasOverride = hasOverride;
        this.locked = locked;
        this.dayMinutes = dayMinutes;
        this.dayFraction = fraction;
    }
}
