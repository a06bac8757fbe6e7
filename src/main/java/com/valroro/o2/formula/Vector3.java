package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A point or direction in the 3-D chart space.
 */
class Vector3 extends BaseValue {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
