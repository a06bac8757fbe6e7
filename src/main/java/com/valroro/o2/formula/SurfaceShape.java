package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/** The root shape of a surface chart group (c:surfaceChart, c:surface3DChart). */
public class SurfaceShape extends ShapeRoot {
    public boolean is3D;
    public boolean wireframe;

    public SurfaceShape(BaseValue parent) {
        super(parent);
    }
}
