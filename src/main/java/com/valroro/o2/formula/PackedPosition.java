/*
 * Packs a row and column pair into one int, with the row in the high 16 bits.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class PackedPosition extends BaseValue {
    public char column;
    public char row;

    public PackedPosition() {
        column = 0;
        row = 0;
    }

    public int pack() {
        // Example: row 2 and column 5 give 131077 (0x00020005).
        return row << 16 | column;
    }

    public void unpack(int packed) {
        column = (char)(0xFFFF & packed);
        row = (char)((0xFFFF0000 & packed) >>> 16);
    }
}
