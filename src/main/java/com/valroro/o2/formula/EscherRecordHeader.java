/*
 * Record header whose recordType, length and instance fields drive the readers.
 */
package com.valroro.o2.formula;

class EscherRecordHeader extends ShapeGeometry {
    public EscherRecordHeader() {
    }

    @Override
    public void release() {
    }
}
