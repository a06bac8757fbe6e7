/*
 * One shared string: its position in the table, its owned text, which is released on dispose, and
 * a rich-text element that dispose leaves alone.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;
import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

class SharedStringEntry extends BaseValue {
    public int index = 0;
    public MutableString text = null;
    public Element richText = null;

    public SharedStringEntry(int idx) {
        super();
        this.index = idx;
        this.text = null;
        this.richText = null;
    }

    @Override
    public void dispose() {
        if (this.text != null) {
            this.text.release();
            this.text = null;
        }
    }
}

;
