package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The operand of a shading property (0xc64d, 0xca71, 0xd660): one ColorPair, that is the fill
 * color, the line color and the style code, in ColorPair's 10-byte layout.
 */
class PathData extends BaseValue {
    public ColorPair colors = new ColorPair();

    public PathData() {
    }

    /** The operand's byte size: one ColorPair. */
    public static char computeSize() {
        return ColorPair.newlineChar();
    }

    /** Reads the pair from the start of bytes; returns the index after it. */
    public int readFrom(byte[] bytes) {
        return colors.readFrom(bytes, 0);
    }

    /** Writes the pair to the start of bytes; returns the index after it. */
    public int writeTo(byte[] bytes) {
        return colors.writeTo(bytes, 0);
    }

    @Override
    public void dispose() {
        if (colors != null) {
            colors.release();
            colors = null;
        }
    }
}
