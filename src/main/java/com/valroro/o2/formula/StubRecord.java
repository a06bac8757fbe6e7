/*
 * A Document2 that sets selected when built and frees nothing; newInstance returns another
 * StubRecord.
 */
package com.valroro.o2.formula;

class StubRecord extends Document2 {
    public StubRecord() {
        super();
        super.selected = true;
    }

    @Override
    public void dispose() {
    }

    @Override
    public LayoutNode2 newInstance() {
        return new StubRecord();
    }
}
