package com.valroro.o2.formula.datetime;

import com.valroro.text.MutableString;

import java.text.Bidi;

/**
 * Text direction test for cells whose reading order depends on their content.
 */
public class BidiCheck {

    /**
     * True when the text's base direction is right-to-left, decided by its first strong
     * directional character as Bidi does. Null, empty text and text without strong characters
     * count as left-to-right.
     */
    public static boolean isRtlText(MutableString text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        Bidi bidi = new Bidi(text.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        return !bidi.baseIsLeftToRight();
    }
}
