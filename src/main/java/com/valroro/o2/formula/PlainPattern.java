/*
 * A FlagPair whose dispose does nothing, skipping FlagPair's own disposal.
 */
package com.valroro.o2.formula;

class PlainPattern extends FlagPair {

    @Override
    public void dispose() {}
}
