package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The root shape of a radar chart group (c:radarChart); the flags come from its style. */
public class RadarShape extends ShapeRoot {
    /** Lines only stroke the series; without them the series is closed and filled. */
    public boolean lines;
    public boolean smooth;
    public boolean markers;

    public RadarShape(BaseValue parent) {
        super(parent);
    }
}
