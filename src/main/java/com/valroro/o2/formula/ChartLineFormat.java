package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Holds a low and a high limit, flags, a stop count and an optional palette that it owns.
 * setPalette releases any palette already held before storing the new one, and onRelease releases
 * it.
 */
class ChartLineFormat extends BaseValue {
    public int lowLimit = 0;
    public int highLimit = 0;
    public PaletteData palette = null;
    public int flags = 0;
    public int stopCount = 0;

    public ChartLineFormat() {
        palette = null;
        lowLimit = -256;
        highLimit = -256;
        flags = 0;
        stopCount = 15;
    }

    public void setPalette(PaletteData paletteData) {
        if (palette != null && palette != null) {
            palette.release();
            palette = null;
        }
        palette = paletteData;
    }

    @Override
    public void onRelease() {
        if (palette != null) {
            palette.release();
            palette = null;
        }
    }
}
