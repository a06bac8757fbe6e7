/*
 * An int kept with a flag. When the flag is set, the stored raw value is twice the value callers
 * see: setValue doubles it and getValue halves it. getPacked and setPacked move the raw value and
 * the flag in and out of a single int.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

// The low 30 bits hold the value, bit 30 holds the flag
class TaggedInt extends BaseValue {
    public TaggedInt() {
        rawValue = 0;
        hasFlag = false;
    }

    public int rawValue = 0;
    public boolean hasFlag = false;

    public int getPacked() {
        // For example, raw 5 with the flag set packs to 0x40000005; bit 31 is always clear.
        return (rawValue & 0x3fffffff) | (hasFlag ? 0x40000000 : 0);
    }

    public void setPacked(int value) {
        rawValue = value & 0x3fffffff;
        hasFlag = (value & 0x40000000) != 0;
    }

    public int getValue() {
        // For example, with the flag set, setValue(7) stores 14 and getValue returns 7; an odd raw
        // value loses its low bit here.
        return hasFlag ? (rawValue / 2) : rawValue;
    }

    public void setValue(int input) {
        rawValue = input;
        // Doubling depends on the flag at the time of the call, so the flag must be set, for
        // example through setPacked, before setValue; changing it afterwards does not rescale
        // rawValue.
        if (hasFlag) {
            rawValue = rawValue * 2;
        }
    }
}
