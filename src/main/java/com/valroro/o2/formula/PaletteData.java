/*
 * Holds palette colors, their stop positions and a stop count exactly as passed in; the arrays are
 * stored by reference, and onRelease only drops them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class PaletteData extends BaseValue {
    public int[] colors = null;
    public float[] positions = null;
    public int count = 0;

    public PaletteData(int[] paletteColors, float[] stops, int stopCount) {
        colors = paletteColors;
        positions = stops;
        count = stopCount;
    }

    @Override
    public void onRelease() {
        colors = null;
        positions = null;
    }
}
