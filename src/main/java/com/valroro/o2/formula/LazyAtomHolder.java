package com.valroro.o2.formula;

class LazyAtomHolder extends EscherDrawingGroup {

    public LazyAtomHolder() {
        shapeTree = new FlagsRecordFactory();
    }

    @Override
    public void init() {
        if (shapeTree == null) {
            shapeTree = new FlagsRecordFactory();
        }
    }

    @Override
    public void dispose() {
    }
}
