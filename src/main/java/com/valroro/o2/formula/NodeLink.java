/*
 * Pairs an int index with a CellStyle target. The constructor stores both and does not keep its
 * boolean argument, and dispose does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class NodeLink extends BaseValue {
    public CellStyle target = null;

    public int index = 0;

    public NodeLink(int index, CellStyle target, boolean flag) {
        this.index = index;
        this.target = target;
    }

    @Override
    public void dispose() {
     
    }
}
