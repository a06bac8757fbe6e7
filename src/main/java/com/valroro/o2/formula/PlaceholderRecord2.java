/*
 * A CStringAtom built with its two constructor arguments fixed at 0 and 3.
 */
package com.valroro.o2.formula;

class PlaceholderRecord2 extends CStringAtom {
    public PlaceholderRecord2() {
        super((byte)0, (char)3);
    }
}
