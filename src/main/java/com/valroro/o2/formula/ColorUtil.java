package com.valroro.o2.formula;

/**
 * Color conversions of the metafile renderers.
 */
public class ColorUtil {

    /**
     * The opaque ARGB value of a bitmap palette entry (an RGBQUAD: blue, green, red, reserved).
     */
    public static int toArgb(RecordTypes2.ByteQuadRecord quad) {
        return 0xff000000 | quad.value3 << 16 & 0xff0000 | quad.value2 << 8 & 0xff00 | quad.value1 & 0xff;
    }
}
