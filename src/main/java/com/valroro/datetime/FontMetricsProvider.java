/*
 * Base measurement hook whose measure reports failure with false and leaves both outputs unchanged
 * unless a subclass overrides it.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableDouble;

class FontMetricsProvider extends BaseValue {
    public boolean measure(NumberCell font, MutableDouble width, MutableDouble height) {
        return false;
    }
}
