/*
 * Holds twelve optional conditional format slots, three for each side of a cell: plain, inner and
 * outer. Each slot has a getter, setter and clear, and no slot depends on another.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class ElementSlots extends BaseValue {
    /**
     * Plain side slots, in the order top, right, bottom, left.
     */
    protected ElementCursor2 top;
    protected ElementCursor2 right;
    protected ElementCursor2 bottom;
    protected ElementCursor2 left;
    /**
     * Inner slots, in the same side order as the plain ones.
     */
    protected ElementCursor2 topInner;
    protected ElementCursor2 rightInner;
    protected ElementCursor2 bottomInner;
    protected ElementCursor2 leftInner;
    /**
     * Outer slots, in the same side order again.
     */
    protected ElementCursor2 topOuter;
    protected ElementCursor2 rightOuter;
    protected ElementCursor2 bottomOuter;
    protected ElementCursor2 leftOuter;

    /**
     * All twelve slots start empty. A getter returns null until its setter is called.
     */
    public ElementSlots() {
        top = null;
        right = null;
        bottom = null;
        left = null;
        topInner = null;
        rightInner = null;
        bottomInner = null;
        leftInner = null;
        topOuter = null;
        rightOuter = null;
        bottomOuter = null;
        leftOuter = null;
    }

    public ElementCursor2 getBottomOuter() {
        return bottomOuter;
    }

    public void clearBottomOuter() {
        bottomOuter = null;
    }

    public ElementCursor2 getLeftOuter() {
        return leftOuter;
    }

    public void clearLeftOuter() {
        leftOuter = null;
    }

    public ElementCursor2 getTop() {
        return top;
    }

    public void setTop(ElementCursor2 value) {
        top = value;
    }

    public void clearTop() {
        top = null;
    }

    public void setRight(ElementCursor2 value) {
        right = value;
    }

    public void setBottom(ElementCursor2 value) {
        bottom = value;
    }

    public ElementCursor2 getRight() {
        return right;
    }

    /**
     * Unlike the other setters, the parameter is named elementCursor, but it behaves the same way.
     */
    public void setLeft(ElementCursor2 elementCursor) {
        left = elementCursor;
    }

    public void clearRight() {
        right = null;
    }

    public void setTopInner(ElementCursor2 value) {
        topInner = value;
    }

    public ElementCursor2 getBottom() {
        return bottom;
    }

    public void setRightInner(ElementCursor2 value) {
        rightInner = value;
    }

    public void clearBottom() {
        bottom = null;
    }

    public void setBottomInner(ElementCursor2 value) {
        bottomInner = value;
    }

    public ElementCursor2 getLeft() {
        return left;
    }

    public void setLeftInner(ElementCursor2 value) {
        leftInner = value;
    }

    public void clearLeft() {
        left = null;
    }

    public void setTopOuter(ElementCursor2 value) {
        topOuter = value;
    }

    public ElementCursor2 getTopInner() {
        return topInner;
    }

    public void setRightOuter(ElementCursor2 value) {
        rightOuter = value;
    }

    public void clearTopInner() {
        topInner = null;
    }

    public void setBottomOuter(ElementCursor2 value) {
        bottomOuter = value;
    }

    public void setLeftOuter(ElementCursor2 value) {
        leftOuter = value;
    }

    @Override
    public void dispose() {
        clearTop();
        clearRight();
        clearBottom();
        clearLeft();
        clearTopInner();
        clearRightInner();
        clearBottomInner();
        clearLeftInner();
        clearTopOuter();
        clearRightOuter();
        clearBottomOuter();
        clearLeftOuter();
    }

    public ElementCursor2 getRightInner() {
        return rightInner;
    }

    public void clearRightInner() {
        rightInner = null;
    }

    public ElementCursor2 getBottomInner() {
        return bottomInner;
    }

    public void clearBottomInner() {
        bottomInner = null;
    }

    public ElementCursor2 getLeftInner() {
        return leftInner;
    }

    public void clearLeftInner() {
        leftInner = null;
    }

    public ElementCursor2 getTopOuter() {
        return topOuter;
    }

    public void clearTopOuter() {
        topOuter = null;
    }

    public ElementCursor2 getRightOuter() {
        return rightOuter;
    }

    public void clearRightOuter() {
        rightOuter = null;
    }
}
