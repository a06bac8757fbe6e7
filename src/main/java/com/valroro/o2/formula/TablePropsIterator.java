package com.valroro.o2.formula;

/** NodeIterator as Schedule reads it: next gives the table properties in the order they apply. */
class TablePropsIterator extends NodeIterator {
    public TablePropsIterator(TableWriter first) {
        super(first);
    }

    public TableWriter next() {
        return nextNode();
    }
}
