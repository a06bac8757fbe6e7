/*
 * Reuses text run storage and handling; its release does nothing.
 */
package com.valroro.o2.formula;

class EscherTextboxRecord extends EscherTextRun {
    public EscherTextboxRecord() {
    }

    @Override
    public void release() {
    }
}
