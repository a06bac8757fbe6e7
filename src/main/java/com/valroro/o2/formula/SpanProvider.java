/*
 * Creates a SpanIterator over its stored record for each resolver request. dispose has nothing to
 * free.
 */
package com.valroro.o2.formula;

class SpanProvider extends StyledNode {
    public CellRecord3 source;

    public SpanProvider(CellRecord3 src) {
        super();
        source = src;
    }

    @Override
    public FontResolver createResolver(boolean create) {
        return new SpanIterator(this, create, source);
    }

    @Override
    public Paragraph3 newInstance() {
        // The copy has no record, so its iterators collect no cells and return null on every call.
        return new SpanProvider(null);
    }

    @Override
    public void dispose() {
    }
}
