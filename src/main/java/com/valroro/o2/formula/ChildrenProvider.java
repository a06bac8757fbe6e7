/*
 * Builds a ChildIterator over its stored record for each resolver request. releaseAll has nothing
 * to free.
 */
package com.valroro.o2.formula;

class ChildrenProvider extends CharacterProps {
    public CellRecord3 source;

    public ChildrenProvider(CellRecord3 src) {
        super();
        source = src;
    }

    @Override
    public LinkTargetResolver createResolver(boolean create, boolean move) {
        // Each call makes a new iterator, and each one collects its own cells.
        return new ChildIterator(this, source, create, move);
    }

    @Override
    public void releaseAll() {
    }
}
