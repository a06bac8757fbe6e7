/*
 * Holds the cell's four edge borders, each with its own set flag, and two diagonal borders, which
 * have no flag. All values come in through the constructor and are only read back through getters.
 * dispose is the one place that changes state: it releases every holder and drops it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class CellBorders2 extends BaseValue {
    /**
     * The set flags are stored separately from the holders, so a flag can be true while its holder
     * is null, or the other way round; nothing here ties the two together.
     */
    protected boolean leftSet = false;

    protected boolean rightSet = false;

    protected boolean topSet = false;

    protected boolean bottomSet = false;

    protected ValueHolder2 left = null;

    protected ValueHolder2 right = null;

    protected ValueHolder2 top = null;

    protected ValueHolder2 bottom = null;

    /**
     * The diagonals have no set flag, so a null holder is the only way to tell that one is absent.
     */
    protected ValueHolder2 diagonalDown = null;

    protected ValueHolder2 diagonalUp = null;

    public CellBorders2(boolean leftSet, boolean rightSet, boolean topSet, boolean bottomSet, ValueHolder2 left,
            ValueHolder2 right, ValueHolder2 top, ValueHolder2 bottom, ValueHolder2 diagonalDown,
            ValueHolder2 diagonalUp) {
        this.leftSet = leftSet;
        this.rightSet = rightSet;
        this.topSet = topSet;
        this.bottomSet = bottomSet;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.diagonalDown = diagonalDown;
        this.diagonalUp = diagonalUp;
    }

    public boolean isLeftSet() {
        return leftSet;
    }

    public boolean isRightSet() {
        return rightSet;
    }

    public boolean isTopSet() {
        return topSet;
    }

    public boolean isBottomSet() {
        return bottomSet;
    }

    public ValueHolder2 getLeft() {
        return left;
    }

    public ValueHolder2 getRight() {
        return right;
    }

    public ValueHolder2 getTop() {
        return top;
    }

    public ValueHolder2 getBottom() {
        return bottom;
    }

    public ValueHolder2 getDiagonalDown() {
        return diagonalDown;
    }

    public ValueHolder2 getDiagonalUp() {
        return diagonalUp;
    }

    /**
     * Each holder is released and then nulled, so a second dispose call releases nothing again,
     * and every getter returns null afterwards.
     */
    @Override
    public void dispose() {
        if (left != null) {
            left.release();

            left = null;
        }
        if (right != null) {
            right.release();

            right = null;
        }
        if (top != null) {
            top.release();

            top = null;
        }
        if (bottom != null) {
            bottom.release();

            bottom = null;
        }
        if (diagonalDown != null) {
            diagonalDown.release();

            diagonalDown = null;
        }
        if (diagonalUp != null) {
            diagonalUp.release();

            diagonalUp = null;
        }
    }
}
