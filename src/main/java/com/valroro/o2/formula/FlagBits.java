/*
 * Eleven booleans mirror bits 0 to 10 of a char: unpackFlags sets each flag from its bit, and
 * packFlags rebuilds the char from the flags. The two undo each other for any value below 0x800;
 * unpackFlags ignores higher bits, so packFlags never returns them.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

class FlagBits extends BaseValue {
    public FlagBits() {
        flag0 = false;
        flag1 = false;
        flag2 = false;
        flag3 = false;
        flag4 = false;
        flag5 = false;
        flag6 = false;
        flag7 = false;
        flag8 = false;
        flag9 = false;
        flag10 = false;
    }

    public boolean flag0 = false;
    public boolean flag1 = false;
    public boolean flag2 = false;
    public boolean flag3 = false;
    public boolean flag4 = false;
    public boolean flag5 = false;
    public boolean flag6 = false;
    public boolean flag7 = false;
    public boolean flag8 = false;
    public boolean flag9 = false;
    public boolean flag10 = false;

    public void unpackFlags(char input) {
        // For example, input 0x405 sets flag0, flag2 and flag10 and clears the other eight.
        flag0 = (input & 0x1) != 0;
        flag1 = (input & 0x2) != 0;
        flag2 = (input & 0x4) != 0;
        flag3 = (input & 0x8) != 0;
        flag4 = (input & 0x10) != 0;
        flag5 = (input & 0x20) != 0;
        flag6 = (input & 0x40) != 0;
        flag7 = (input & 0x80) != 0;
        flag8 = (input & 0x100) != 0;
        flag9 = (input & 0x200) != 0;
        flag10 = (input & 0x400) != 0;
    }

    // Packs the eleven flags into the low bits of a char
    public char packFlags() {
        // For example, with only flag1 and flag8 set the result is 2 | 0x100 = 0x102.
        return (char) ((flag0 ? 1 : 0) | (flag1 ? 2 : 0) | (flag2 ? 4 : 0) | (flag3 ? 8 : 0)
                | (flag4 ? 0x10 : 0) | (flag5 ? 0x20 : 0) | (flag6 ? 0x40
                : 0) | (flag7 ? 0x80 : 0) | (flag8 ? 0x100 : 0) | (flag9 ? 0x200 : 0)
                | (flag10 ? 0x400 : 0));
    }
}
