/*
 * Holds one line of a page section: the elements placed on it, its bounds and the start and end
 * text positions it covers. Elements are added, then fitToChildren sizes the bounds vertically
 * around them with their borders and spacing, and applySelection copies the first element's start
 * and the last element's end into the line's marks. collectIntersections hands the flow the
 * clipped bounds of flagged elements as exclusions, and getPrevious walks back to the prior line,
 * crossing into the previous page when needed.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundedRect;
import com.valroro.iphone.ExtRectF;
import com.valroro.iphone.GraphicsUtils;
import com.valroro.layout.TextFlow;
import com.valroro.o2.formula.TextCursor;
import com.valroro.wordprocessor.border.BorderInfo;

import java.util.ArrayList;

// Store line information as part of the page section.
public class LayoutLine {

    public PageGeometry owner;

    // The page section in which the line appears
    public PageLayout section;

    // The array of all block and row objects that have been allocated to this
    // line.
    public ArrayList<LayoutElement> elements;

    /**
     * The marks are changed in place by applySelection rather than replaced, so holders of these
     * objects see the new positions; both must be assigned before applySelection runs.
     */
    public TextCursor startMark; // begin text pointer of line (mutable)
    public TextCursor endMark; // end text pointer of line (mutable)

    // The boundary of the line
    public BoundedRect bounds;

    public boolean expanded;

    /**
     * bounds, startMark and endMark are not assigned here; setBounds, the size getters,
     * fitToChildren and applySelection need them assigned first.
     */
    public LayoutLine(PageLayout section) {

        this.section = section;
        elements = new ArrayList<LayoutElement>();
    }

    public float getHeight() {
        return bounds.height();
    }

    /** No element has been placed on this line. */
    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public float getBottom() {
        return bounds.bottom;
    }

    void collectIntersections(TextFlow flow, ExtRectF clip) {
        // Stays null until a flagged element meets the clip, so when none does the flow's
        // exclusions are left untouched.
        ArrayList<BoundedRect> intersections = null;

        BoundedRect r;
        int count = elements.size();
        for (int i = 0; i < count; i++) {
            LayoutElement n = elements.get(i);
            if (n.isFlagged()) {
                r = n.getBounds();
                // Only flagged elements whose bounds setIntersect reports as meeting the clip are
                // collected.
                if (r.setIntersect(clip, r)) {
                    if (intersections == null) {
                        intersections = new ArrayList<BoundedRect>();
                    }
                    intersections.add(r);
                }
            }
        }
        if (intersections != null) {
            flow.setExclusions(intersections);
        }
    }

    public void setBounds(BoundedRect r) {
        bounds.set(r);
    }

    /**
     * The section argument, not the field, supplies the style context and orphan check. Top
     * becomes the lowest element top less the left border width (zero when the orphan check
     * suppresses it), and bottom the highest element bottom plus the right border width and bottom
     * space.
     */
    public void fitToChildren(PageLayout section) {
        boolean empty = true;
        LayoutElement n;

        float minTop = Float.MAX_VALUE;
        float maxBottom = 0;
        float minLeft = Float.MAX_VALUE;
        float maxRight = 0;

        int count = elements.size();
        for (int i = 0; i < count; i++) {
            empty = false;
            n = elements.get(i);

            // Allow for border widths and spacing of each element
            TextCursor pos = n.getStart();

            // Get resolved style
            BorderInfo b = new BorderInfo(pos.getParagraph(), section.context);

            // Orphan border
            float uth = LayoutUtils.shouldSuppressOrphan(b, pos, section, this)
                    ? 0 : b.getLeftWidth();
            float dth = b.getRightWidth();
            float bmg = b.getBottomSpace();
            float tmg = b.getTopSpace();

            BoundedRect nodeBounds = n.getDefaultBounds();
            float right = ExtRectF.rightOf(nodeBounds);
            maxRight = GraphicsUtils.maxFloat(maxRight, bmg + right);
            float left = ExtRectF.leftOf(nodeBounds);
            minLeft = GraphicsUtils.minFloat(minLeft, left - tmg);

            float bottom = ExtRectF.bottomOf(nodeBounds);
            maxBottom = GraphicsUtils.maxFloat(maxBottom, bottom + dth + bmg);
            float top = ExtRectF.topOf(nodeBounds);
            minTop = GraphicsUtils.minFloat(minTop, top - uth);
        }

        // Example: one element spanning 100 to 120 with left width 1, right width 1 and bottom
        // space 3 gives top 99 and bottom 124. With no elements the height collapses to zero at
        // the current top.
        if (!empty) {
            bounds.top = minTop;
            bounds.bottom = maxBottom;
        } else {
            bounds.bottom = bounds.top;
        }
    }

    public void addElement(PageSpread block) {
        elements.add(block);
    }

    public void addElement(Row row) {
        elements.add(row);
    }

    public ArrayList<LayoutElement> getElements() {
        return elements;
    }

    public LayoutElement getLast() {
        if (elements != null && elements.size() > 0) {
            return elements.get(elements.size() - 1);
        }

        return null;
    }

    public LayoutElement getFirst() {
        if (elements != null && elements.size() > 0) {
            return elements.get(0);
        }

        return null;
    }

    /**
     * True for zero or one element; with more, every element must be complete and no PageSpread
     * may report a containerSize above zero.
     */
    public boolean isSimple() {
        if (elements.size() > 1) {
            for (LayoutElement n : elements) {
                if (!n.complete) {
                    return false;
                }
                if (n instanceof PageSpread) {
                    if (((PageSpread) n).containerSize() > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public void clearElements() {
        elements.clear();
    }

    public LayoutElement popElement() {
        return (LayoutElement) GraphicsUtils.removeLast(elements);
    }

    /**
     * Does nothing when the line is empty. Otherwise the marks are copied in place, the inset of a
     * trailing Row is synced before its end is read, and on a section's last line the section's
     * primary cursor is also moved to the line end.
     */
    public void applySelection() {
        if (!GraphicsUtils.isEmptyList(elements)) {
            LayoutElement n = elements.get(0);
            startMark.copyFrom(n.getStart());

            n = GraphicsUtils.peekLast(elements);
            if (n instanceof Row) {
                ((Row) n).syncInset();
            }
            endMark.copyFrom(n.getEnd());

            if (this == section.getLastLine() && section.cursor.primary != null) {
                section.cursor.primary.copyFrom(endMark);
            }
        }
    }

    public LayoutLine getPrevious() {
        // indexOf scans the list with equals, so each call is linear in the section's line count.
        int index = section.lines.indexOf(this);
        if (index > 0 && index < section.lines.size()) {
            return section.lines.get(index - 1);
        }

        if (index <= 0) {
            PageLayout previousSection = null;
            if (section.index > 0) {
                previousSection = section.document.pages
                        .get(section.index - 1);
            }
            if (previousSection != null) {
                return previousSection.getLastLine();
            }
        }

        return null;
    }
}
