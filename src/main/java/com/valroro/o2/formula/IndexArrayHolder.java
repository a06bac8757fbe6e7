/*
 * Holds an int array of indexes, which is null until assigned; release only drops the reference.
 */
package com.valroro.o2.formula;

class IndexArrayHolder extends ValueHolder {
    public int[] indexes;
    public IndexArrayHolder() {
        this.indexes = null;
        this.indexes = null;
    }
    @Override
    public void release() {
        this.indexes = null;
    }
}
