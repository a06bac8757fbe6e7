/*
 * Derives page margins, page size and page rectangles from one section. The margins come from the
 * edges of the section's footer record, and the view size from the header record's width and
 * height. Each getter returns 0, and each hit lookup returns null, while the section is null. The
 * two rectangle methods combine these numbers with the section's width or height ratio.
 */
package com.valroro.wordprocessor;

import com.valroro.iphone.BoundsRect;
import com.valroro.o2.formula.MasterRecord;
import com.valroro.o2.formula.SectionPage;

public class PageGeometry
{
    public SectionPage section;
    
    public PageGeometry(SectionPage section) {
        this.section = section;
    }
    
    public float getLeftMargin() {
        return section != null ? (float)section.copyFooter().getLeft() : 0;
    }
    
    public BoundsRect getPageRect(int side) {
        float pageWidth = getViewWidth();
        float sideRatio = (float)(section != null ? section.getWidthRatio() : 0);
        float pageBottom = getBottomMargin();
        float popupAdjust = sideRatio;
        // x is the left margin, y is the width ratio and the height is the bottom margin minus
        // that ratio; for example, ratio 10 and bottom margin 700 give y 10 and height 690.
        return BoundsRect.create(getLeftMargin(), sideRatio, pageWidth - getTopMargin() - getLeftMargin(), pageBottom - popupAdjust);
    }

    public MasterRecord getElementAt(int x, int y) {
        return section != null ? section.selectOddBorder(x, y) : null;
    }
    
    public float getTopMargin() {
        return section != null ? (float)section.copyFooter().getTop() : 0;
    }
    
    public BoundsRect getFlippedRect(int side) {
        float pageWidth = getViewWidth();
        float pageHeight = getViewHeight();
        // For example, view height 800 and right margin 50 give y 750; with a height ratio of 20,
        // height is 780, so the rectangle's height is 780 - 750 = 30.
        float dy = pageHeight - getRightMargin();
        float height = (float)(pageHeight - (section != null ? section.getHeightRatio() : 0));
        return BoundsRect.create(getLeftMargin(), dy, pageWidth - getTopMargin() - getLeftMargin(), height - dy);
    }
    
    public MasterRecord getElementAtOffset(int x, int y) {
        return section != null ? section.selectEvenBorder(x, y) : null;
    }
    
    public float getRightMargin() {
        return section != null ? (float)section.copyFooter().getRight() : 0;
    }
    
    public float getBottomMargin() {
        return section != null ? (float)section.copyFooter().getBottom() : 0;
    }

    public float getViewWidth() {
        return section != null ? (float)section.copyHeader().getWidth() : 0;
    }

    public float getViewHeight() {
        return section != null ? (float)section.copyHeader().getHeight() : 0;
    }
}
