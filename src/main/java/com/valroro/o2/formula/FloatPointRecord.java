package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FloatPointRecord extends BaseValue {
    /**
     * Holds the X-coordinate.
     */
    public float x = 0.0f;
    /**
     * Holds the Y-coordinate.
     */
    public float y = 0.0f;
    /**
     * Constructs a 2D point with the specified float coordinates.
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    public FloatPointRecord(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
