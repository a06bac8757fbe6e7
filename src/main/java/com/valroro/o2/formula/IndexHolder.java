package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Holds a single counter that starts at zero.
 */
class IndexHolder extends BaseValue {
    public int count = 0;
    
    public IndexHolder() {
        count = 0;
    }
}
