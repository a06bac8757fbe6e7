package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * An axis-aligned rectangle given by its origin and extent, as a shape's bounds are kept; a
 * rotation is applied by moving and resizing it (ShapeLayout2.rotateRectangle).
 */
public class RotatableRect extends BaseValue {
    public double x = 0.0;
    public double y = 0.0;
    public double width = 0.0;
    public double height = 0.0;

    public RotatableRect() {
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setOrigin(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setPosition(double x, double y) {
        setOrigin(x, y);
    }

    public void setExtent(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(double width, double height) {
        setExtent(width, height);
    }
}
