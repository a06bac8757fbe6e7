/*
 * Places a NumberCell at an x and y offset. The constructor stores v without retaining it, so the
 * caller's reference passes to this object, which releases it in onRelease.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;

class PositionedValue extends BaseValue {
    public NumberCell value = null;
    public double xOffset = 0.0;
    public double yOffset = 0.0;

    public PositionedValue(NumberCell v, double x, double y) {
        super();
        value = v;
        xOffset = x;
        yOffset = y;
    }

    @Override
    public void onRelease() {
        if (value != null) {
            value.release();
            value = null;
        }
    }

}
