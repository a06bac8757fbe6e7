package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * One cell (a:tc) of a table shape, made by TableRow.createCell: its spans, whether it is covered
 * by a horizontal span (hidden) or continues a vertical one (merged), the rectangle it is drawn
 * as and its six border lines (left, top, right, bottom and the two diagonals), each created on
 * first use like the table's own borders.
 */
public class StyleRefs extends BaseValue {
    /** The table shape the cell belongs to; it owns the cell's rectangle. */
    public BaseValue owner = null;
    public int colSpan = 1;
    public int rowSpan = 1;
    /** hMerge: the cell lies under the span of a cell to its left and takes no width. */
    public boolean hidden = false;
    /** vMerge: the cell continues the cell above; it has no shape but keeps its column's width. */
    public boolean merged = false;
    public Element element = null;
    public RoundRect shape = null;
    public ShapeFormat leftBorder = null;
    public ShapeFormat topBorder = null;
    public ShapeFormat rightBorder = null;
    public ShapeFormat bottomBorder = null;
    public ShapeFormat diagonalDownBorder = null;
    public ShapeFormat diagonalUpBorder = null;
    /** The cell's fill as its own formatting sets it; automatic until a line or fill of the cell's own is applied. */
    public Fill fill = null;

    public StyleRefs(BaseValue owner, int colSpan, boolean hidden, int rowSpan, boolean merged) {
        this.owner = owner;
        this.colSpan = colSpan;
        this.hidden = hidden;
        this.rowSpan = rowSpan;
        this.merged = merged;
    }

    /** The cell's rectangle, made on first use. */
    public RoundRect getShape() {
        if (shape == null) {
            shape = new RoundRect(owner, new MutableString("rect"));
        }
        return shape;
    }

    public RoundRect getRoundRect() {
        return getShape();
    }

    public ShapeFormat getLeft() {
        if (leftBorder == null) {
            leftBorder = new ShapeFormat(getShape());
        }
        return leftBorder;
    }

    public ShapeFormat getTop() {
        if (topBorder == null) {
            topBorder = new ShapeFormat(getShape());
        }
        return topBorder;
    }

    public ShapeFormat getRight() {
        if (rightBorder == null) {
            rightBorder = new ShapeFormat(getShape());
        }
        return rightBorder;
    }

    public ShapeFormat getBottom() {
        if (bottomBorder == null) {
            bottomBorder = new ShapeFormat(getShape());
        }
        return bottomBorder;
    }

    /** The cell's fill, made on first use. */
    public Fill getFill() {
        if (fill == null) {
            fill = new Fill(getShape());
        }
        return fill;
    }

    /** The top-left to bottom-right diagonal (a:lnTlToBr). */
    public ShapeFormat getOutlineRef() {
        if (diagonalDownBorder == null) {
            diagonalDownBorder = new ShapeFormat(getShape());
        }
        return diagonalDownBorder;
    }

    /** The bottom-left to top-right diagonal (a:lnBlToTr). */
    public ShapeFormat getShapeRef() {
        if (diagonalUpBorder == null) {
            diagonalUpBorder = new ShapeFormat(getShape());
        }
        return diagonalUpBorder;
    }

    /** The left border (a:lnL), as applyStyleFlags names it. */
    public ShapeFormat getLineRef() {
        return getLeft();
    }

    /** The top border (a:lnT). */
    public ShapeFormat getEffectRef() {
        return getTop();
    }

    /** The right border (a:lnR). */
    public ShapeFormat getFillRef() {
        return getRight();
    }

    /** The bottom border (a:lnB). */
    public ShapeFormat getTextRef() {
        return getBottom();
    }

    @Override
    public void onRelease() {
        if (fill != null) {
            fill.release();
            fill = null;
        }
        if (leftBorder != null) {
            leftBorder.release();
            leftBorder = null;
        }
        if (topBorder != null) {
            topBorder.release();
            topBorder = null;
        }
        if (rightBorder != null) {
            rightBorder.release();
            rightBorder = null;
        }
        if (bottomBorder != null) {
            bottomBorder.release();
            bottomBorder = null;
        }
        if (diagonalDownBorder != null) {
            diagonalDownBorder.release();
            diagonalDownBorder = null;
        }
        if (diagonalUpBorder != null) {
            diagonalUpBorder.release();
            diagonalUpBorder = null;
        }
        if (shape != null) {
            shape.release();
            shape = null;
        }
    }
}
