/*
 * A drawing group whose spContainer is a FlagsRecordFactory, created in the constructor and
 * created again by init if it has been cleared.
 */
package com.valroro.o2.formula;

class LazyAtomHolder extends EscherDrawingGroup {

    public LazyAtomHolder() {
        spContainer = new FlagsRecordFactory();
    }

    @Override
    public void init() {
        if (spContainer == null) {
            spContainer = new FlagsRecordFactory();
        }
    }

    @Override
    public void dispose() {
    }
}
