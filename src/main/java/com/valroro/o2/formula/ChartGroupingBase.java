/*
 * Adds a grouping field to ChartBase; releaseMembers releases it and nulls the field so a repeated
 * call does nothing.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class ChartGroupingBase extends ChartBase {
    public Grouping grouping;
    public ChartGroupingBase(Element owner) {
        super(owner);
        grouping = null;
    }
    @Override
    public void releaseMembers() {
        if ((this.grouping != null)) {
            this.grouping.release();
            this.grouping = null;
        }
    }
}
