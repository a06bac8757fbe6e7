package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The root shape of a bubble chart group (c:bubbleChart). */
public class BubbleShape extends ShapeRoot {
    public boolean is3D;

    public BubbleShape(BaseValue parent) {
        super(parent);
    }
}
