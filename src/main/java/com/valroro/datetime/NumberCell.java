/*
 * Pairs a text with a number and a flag. The constructor retains the text, so the cell owns its
 * own reference and releases it in onRelease. equalsValue compares all three: the text through
 * ArchiveCodec.isEqualValue, the number with ==.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class NumberCell extends BaseValue {
    public MutableString value = null;
    public double number = 0.0;
    public boolean flag = false;

    public NumberCell(MutableString str, double dub, boolean dd) {
        value = (MutableString) (str != null ? str.retain() : null);
        number = dub;
        flag = dd;
    }

    public boolean equalsValue(NumberCell cv) {
        return cv != null && ArchiveCodec.isEqualValue(value, cv.value)
                && (number == cv.number) && (flag == cv.flag);
    }

    @Override
    public void onRelease() {
        if (value != null) {
            value.release();
            value = null;
        }
    }

}
