/*
 * Value holder for a single char that starts at 0; its release does nothing.
 */
package com.valroro.o2.formula;

class CharHolder extends ValueHolder {
    public char value = 0;

    public CharHolder() {
        this.value = 0;
    }

    @Override
    public void release() {
    }
}
