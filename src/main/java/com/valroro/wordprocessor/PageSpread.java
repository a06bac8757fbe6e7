package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.EngineUtil;
import com.valroro.layout.ParagraphFormat;
import com.valroro.layout.TextFlow;
import com.valroro.o2.formula.ChildRecordContainer;
import com.valroro.o2.formula.DataCell;
import com.valroro.o2.formula.LayoutNode2;
import com.valroro.o2.formula.ListItemHandler;
import com.valroro.o2.formula.Paragraph3;
import com.valroro.o2.formula.TextCursor;
import com.valroro.wordprocessor.border.BorderInfo;

public class PageSpread extends LayoutElement {
    TextFlow container;
    private final DataCell section;
    BoundedRect frameBounds;
    private int currentIndex;
    public boolean plain;
    private final boolean mirrored;
    public boolean hasLeftPage;
    public boolean hasRightPage;
    // The spread's text ends with its paragraph's break character, which is counted in its length.
    public boolean trailingBreak;
    // The paragraph is set in a text frame (w:framePr, Paragraph3.getFrameInfo).
    public final boolean isTextFrame;
    // The paragraph did not fit whole: it goes on in the next column or page (set by the layout).
    public boolean continuation = false;

    public PageSpread(LayoutLine p, TextFlow container, TextCursor start) {
        super(p);
        this.container = container;
        // advance() moves start, so a copy of the caller's cursor is kept.
        this.start = start.copy();
        section = this.start.getParagraph();
        isTextFrame = section.getParaProps() != null && section.getParaProps().getFrameInfo() != null;
        // isCurrent() compares this against end's position; advance() moves both by the same
        // amount.
        currentIndex = section.getEndIndex();
        // plain needs neither a page nor a cell around the section. A ListItemHandler or
        // ChildRecordContainer child clears it below.
        plain = BorderInfo.findPage(section) != null ? false : BorderInfo.findCell(section) == null;
        mirrored = BorderInfo.findBox(section) != BorderInfo.findBox(section.getNextParagraph());
        if (plain) {
            int count = section.getChildCount();
            if (count > 0) {
                for (int index = 0; index < count; index++) {
                    LayoutNode2 child = section.getChildAt(index);
                    if (child instanceof ListItemHandler || child instanceof ChildRecordContainer) {
                        plain = false;
                        // Returning here leaves hasLeftPage, hasRightPage and complete at their
                        // defaults.
                        return;
                    }
                }
            }
            Paragraph3 paragraphProps = section.getParaProps();
            // EngineUtil's four paragraph queries: the right-page lock (fewer than 2 lines) is the
            // one that defaults to true (isRootDepthProfile); the three that default to false
            // follow in EngineUtil's order (Paragraph3 stores none of these flags yet).
            hasLeftPage = EngineUtil.isAlreadyVisited(paragraphProps);
            hasRightPage = EngineUtil.isRootDepthProfile(paragraphProps);
            DataCell next = section.getNextParagraph();
            // The ternary binds last. complete is true only when not mirrored, the section has the
            // complete flag, a next sibling exists and that sibling lacks the advance flag.
            complete = mirrored || !EngineUtil.hasAlphaAdjustment(paragraphProps) || next == null ? false : !EngineUtil.isBackgroundProfile(next.getParaProps());
        }
    }

    void advance(int length) {
        start.moveBy(length);
        end.moveBy(length);
        currentIndex += length;
    }

    void setContainer(TextFlow container) {
        if (this.container != null) {
            this.container = null;
        }
        this.container = container;
    }

    void storeOuterBounds(BoundedRect rect) {
        bounds = rect;
    }

    public boolean canAdvanceSpread() {
        DataCell next = section.getNextParagraph();
        return isCurrent() && next != null && EngineUtil.isBackgroundProfile(next.getParaProps());
    }

    boolean isWithin(TextCursor check, boolean actual) {
        // With actual, check may equal start but not end. Without it, check may equal end but
        // not start.
        if (start.distanceTo(check) >= 0 && end.distanceTo(check) < 0 && actual) {
            return true;
        }
        return start.distanceTo(check) > 0 && end.distanceTo(check) <= 0 && !actual;
    }

    void setTrailingBreak(boolean trailingBreak) {
        this.trailingBreak = trailingBreak;
    }

    // Where the text is set: the bounds getBounds() returns.
    public BoundedRect getFrameBounds() {
        return frameBounds;
    }

    void setFrameBounds(BoundedRect frameBounds) {
        storeFrameBounds(frameBounds);
    }

    // The frame widened to the column with the border lines, down to the column's end.
    public BoundedRect getOuterBounds() {
        return bounds;
    }

    void setOuterBounds(BoundedRect outerBounds) {
        storeOuterBounds(outerBounds);
    }

    void storeFrameBounds(BoundedRect rect) {
        frameBounds = rect;
    }

    @Override
    public boolean isLocked() {
        if (hasRightPage || hasLeftPage) {
            boolean first = isFirst();
            boolean current = isCurrent();
            // && binds tighter than ||. A right page locks when neither first nor current breaks
            // it and there are fewer than 2 lines; a left page locks whenever it needs a spacer.
            if (hasRightPage && !first && current && containerSize() < 2 || hasLeftPage && needsSpacer()) {
                return true;
            }
        }
        return false;
    }

    public TextFlow getContainer() {
        return container;
    }

    boolean isFirst() {
        return start.isAtBlockStart();
    }

    public ParagraphFormat getPrimaryContainer() {
        TextFlow renderer = container;
        return renderer.getText().getFormat(0);
    }

    int containerSize() {
        TextFlow renderer = getContainer();
        return TextFlow.getLines(renderer).size();
    }

    public boolean needsSpacer() {
        return !hasSingleSection() && (!isFirst() || !isCurrent());
    }

    /**
     * Returns 0 if the lines fit, 2 for an overflowing fresh right page, otherwise 1. The limit is
     * 1, or 2 with a right page; fresh makes it 2*max-1. For example, fresh with a right page
     * allows 3 lines, so 4 lines give 2.
     */
    public int getSpreadMode() {
        int max;
        int pages = containerSize();
        boolean fresh = isFirst() && isCurrent();
        if (hasRightPage) {
            max = 2;
        } else {
            max = 1;
        }
        if (fresh) {
            max = max * 2 - 1;
        }
        boolean fits = hasLeftPage || pages <= max;
        if (fits) {
            return 0;
        }
        if (!hasRightPage || !fresh) {
            return 1;
        }
        return 2;
    }

    /** The spread's last character is a page break (the ListItemHandler DataCell.addPageBreak adds). */
    public boolean endsWithPageBreak() {
        return end != null && end.getNodeAt(-1) instanceof ListItemHandler;
    }

    public boolean isCurrent() {
        return currentIndex == end.getPosition();
    }

    @Override
    public BoundedRect getDefaultBounds() {
        // The outer bounds down to the frame's bottom: the outer bounds reach the column's end (the
        // room a trial layout may take), and a line fitted to them would be as tall as the column.
        return BoundedRect.create(bounds.left, bounds.top, bounds.width(), frameBounds.bottom - bounds.top);
    }

    @Override
    public BoundedRect getBounds() {
        return frameBounds;
    }

    boolean hasSingleSection() {
        // A section of length 0 or 1 counts as single.
        return section.getLength() <= 1;
    }
}
