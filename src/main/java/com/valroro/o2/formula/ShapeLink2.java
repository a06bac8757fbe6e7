/*
 * Pairs an int index with a FontCellFormat target. The constructor stores both and does not keep
 * its boolean argument, and dispose does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class ShapeLink2 extends BaseValue {
    public FontCellFormat target = null;

    public int index = 0;

    public ShapeLink2(int index, FontCellFormat target, boolean flag) {
		this.index = index;
        this.target = target;
    }

    @Override
    public void dispose() {

    }
}
