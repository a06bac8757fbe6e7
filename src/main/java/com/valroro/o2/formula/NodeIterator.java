package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * Walks the table properties that apply to a table: its own first, then those of its table
 * style and of each style that one is based on. Styles without table properties are passed over.
 */
class NodeIterator extends BaseValue {
    protected TableWriter first;
    protected StyleEntry2 style;
    protected boolean started;

    public NodeIterator(TableWriter first) {
        this.first = first;
        this.style = null;
        this.started = false;
    }

    /** The next properties of the chain, or null once it is done. */
    public TableWriter nextNode() {
        if (!started) {
            started = true;
            if (first != null) {
                style = first.getStyle();
                return first;
            }
        }
        while (style != null) {
            TableWriter props = style.getTableProps();
            style = style.getParent();
            if (props != null && props != first) {
                return props;
            }
        }
        return null;
    }
}
