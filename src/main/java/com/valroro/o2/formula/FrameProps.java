package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The conditional formats of a table style (w:tblStylePr), one ElementCursor2 slot for each of the
 * twelve parts: first/last row and column, the four corner cells and the odd/even horizontal and
 * vertical bands. The converter fills them by their OOXML names; the table reads them by the
 * place in the table (getTopEdge is the first row, getTopLeft the nw cell; the row bands cycle
 * along a row's cells, i.e. they are the vertical bands, the column bands the horizontal ones).
 * Setters store the given reference, replacing any earlier one; every slot starts null.
 */
class FrameProps extends BaseValue {
    protected ElementCursor2 firstRow = null;
    protected ElementCursor2 lastRow = null;
    protected ElementCursor2 firstCol = null;
    protected ElementCursor2 lastCol = null;
    protected ElementCursor2 firstRowFirstCol = null;
    protected ElementCursor2 firstRowLastCol = null;
    protected ElementCursor2 lastRowFirstCol = null;
    protected ElementCursor2 lastRowLastCol = null;
    protected ElementCursor2 oddHorzBand = null;
    protected ElementCursor2 evenHorzBand = null;
    protected ElementCursor2 oddVertBand = null;
    protected ElementCursor2 evenVertBand = null;

    public void setFirstRow(ElementCursor2 value) {
        firstRow = value;
    }

    public ElementCursor2 getTopEdge() {
        return firstRow;
    }

    public void setLastRow(ElementCursor2 value) {
        lastRow = value;
    }

    public ElementCursor2 getBottomEdge() {
        return lastRow;
    }

    public void setFirstCol(ElementCursor2 value) {
        firstCol = value;
    }

    public ElementCursor2 getLeftEdge() {
        return firstCol;
    }

    public void setLastCol(ElementCursor2 value) {
        lastCol = value;
    }

    public ElementCursor2 getRightEdge() {
        return lastCol;
    }

    public void setFirstRowFirstCol(ElementCursor2 value) {
        firstRowFirstCol = value;
    }

    public ElementCursor2 getTopLeft() {
        return firstRowFirstCol;
    }

    public void setFirstRowLastCol(ElementCursor2 value) {
        firstRowLastCol = value;
    }

    public ElementCursor2 getTopRight() {
        return firstRowLastCol;
    }

    public void setLastRowFirstCol(ElementCursor2 value) {
        lastRowFirstCol = value;
    }

    public ElementCursor2 getBottomLeft() {
        return lastRowFirstCol;
    }

    public void setLastRowLastCol(ElementCursor2 value) {
        lastRowLastCol = value;
    }

    public ElementCursor2 getBottomRight() {
        return lastRowLastCol;
    }

    public void setOddHorzBand(ElementCursor2 value) {
        oddHorzBand = value;
    }

    public ElementCursor2 getOddColumnBand() {
        return oddHorzBand;
    }

    public void setEvenHorzBand(ElementCursor2 value) {
        evenHorzBand = value;
    }

    public ElementCursor2 getEvenColumnBand() {
        return evenHorzBand;
    }

    public void setOddVertBand(ElementCursor2 value) {
        oddVertBand = value;
    }

    public ElementCursor2 getOddRowBand() {
        return oddVertBand;
    }

    public void setEvenVertBand(ElementCursor2 value) {
        evenVertBand = value;
    }

    public ElementCursor2 getEvenRowBand() {
        return evenVertBand;
    }

    /** Drops the references only; the cursors themselves are not disposed. */
    @Override
    public void dispose() {
        firstRow = null;
        lastRow = null;
        firstCol = null;
        lastCol = null;
        firstRowFirstCol = null;
        firstRowLastCol = null;
        lastRowFirstCol = null;
        lastRowLastCol = null;
        oddHorzBand = null;
        evenHorzBand = null;
        oddVertBand = null;
        evenVertBand = null;
    }
}
