/*
 * A selected rectangle given by its four edges and the kind of selection it came from.
 * SelectionSet uses Integer.MAX_VALUE for an edge with no bound.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

public class SelectionRange extends BaseValue {
    public int left = 0;

    public int right = 0;

    public int top = 0;

    public int bottom = 0;

    public ValueTypes.SelectionKind type = ValueTypes.SelectionKind._cst_none;

    /**
     * The arguments come in left, top, right, bottom order, which differs from the order the
     * fields are declared in.
     */
    public SelectionRange(int l, int t, int r, int b, ValueTypes.SelectionKind k) {
        left = l;
        right = r;
        top = t;
        bottom = b;
        type = k;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public ValueTypes.SelectionKind getType() {
        return type;
    }

    @Override
    public void dispose() {
    }
}
