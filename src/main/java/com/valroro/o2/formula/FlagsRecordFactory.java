/*
 * A container whose createChildrenExt supplies a new FlagsRecord for every child.
 */
package com.valroro.o2.formula;

class FlagsRecordFactory extends EscherSpContainer {
    public FlagsRecordFactory(){}

    @Override
    public EmptyNode createChildrenExt() {
        return new FlagsRecord();
    }

    @Override
    public void dispose() {
    }
}
