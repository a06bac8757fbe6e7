/*
 * Holds a rectangle as left, top, width and height, plus offsets, a remembered base size, a scale,
 * three flags and an optional parent link. Callers place it with setBounds or set, read its edges
 * back through the getters, and record the current size as the base with resetSize or reset.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class Bounds extends BaseValue {
    public boolean dirty = false;
    public boolean flipped = false;
    public double baseHeight = 0.0d;
    public double baseWidth = 0.0d;
    public double height = 0.0d;
    public double left = 0.0d;
    /**
     * Link to another Bounds. Only the second constructor sets it; duplicate passes it on and
     * copyTo does not.
     */
    public Bounds parent = null;
    public boolean selected = false;
    public double offsetY = 0.0d;
    public double offsetX = 0.0d;
    public double top = 0.0d;
    public double scale = 0.0d;
    public double width = 0.0d;

    public Bounds() {
        super();
        parent = null;
        dirty = false;
        selected = false;
        scale = 0.0d;
        left = 0.0d;
        top = 0.0d;
        width = 0.0d;
        height = 0.0d;
        offsetX = 0.0d;
        offsetY = 0.0d;
        baseWidth = 0.0d;
        baseHeight = 0.0d;
        flipped = false;
    }

    public Bounds(Bounds parent) {
        super();
        this.parent = parent;
        dirty = false;
        selected = false;
        scale = 0.0d;
        left = 0.0d;
        top = 0.0d;
        width = 0.0d;
        height = 0.0d;
        offsetX = 0.0d;
        offsetY = 0.0d;
        baseWidth = 0.0d;
        baseHeight = 0.0d;
        flipped = false;
    }

    public double getLeft() {
        return left;
    }

    public void setBounds(double left, double top, double width, double height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void set(double left, double top, double width, double height) {
        setBounds(left, top, width, height);
    }

    public double getX() {
        return left;
    }

    public double getY() {
        return top;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Copies only the geometry, offsets and base size. The target's parent, scale and its dirty,
     * selected and flipped flags keep their own values.
     */
    public void copyTo(Bounds target) {
        target.left = left;
        target.top = top;
        target.width = width;
        target.height = height;
        target.offsetX = offsetX;
        target.offsetY = offsetY;
        target.baseWidth = baseWidth;
        target.baseHeight = baseHeight;
    }

    public double getTop() {
        return top;
    }

    public double getRight() {
        return left + width;
    }

    public double getBottom() {
        return top + height;
    }

    /**
     * The copy shares this parent but starts with scale zero and all flags false, because copyTo
     * leaves those fields out.
     */
    public Bounds duplicate() {
        Bounds result = new Bounds(parent);
        copyTo(result);
        return result;
    }

    /**
     * Makes the current size the new base and clears the offsets. For example, a 40 by 20 box gets
     * baseWidth 40 and baseHeight 20.
     */
    public void resetSize() {
        offsetX = 0.0d;
        offsetY = 0.0d;
        baseWidth = width;
        baseHeight = height;
    }

    public void reset() {
        resetSize();
    }

    @Override
    public void release() {
    }
}
