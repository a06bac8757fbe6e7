package com.valroro.o2.formula;

import com.valroro.datetime.Element;

class TableStyleRef extends ExtensibleElement {

    public TableStyleRef(Element xml) {
        super(xml);
    }

    /**
     * Calls parseFormula(holder), which keeps the element text (the style id), not parse(holder)
     * as the other factories here do.
     */
    public static TableStyleRef parse(Element xml, StyleHolder holder) {
        final TableStyleRef results = new TableStyleRef(xml);
        results.parseFormula(holder);
        return results;
    }

    @Override
    public void release() {
    }

}
