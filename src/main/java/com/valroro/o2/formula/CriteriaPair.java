package com.valroro.o2.formula;

import com.valroro.datetime.BufferWriter;
import com.valroro.datetime.ByteArrayReader;
import com.valroro.text.BaseValue;

// Two criteria records, read and written one after the other

class CriteriaPair extends BaseValue {
    /**
     * leftCriteria is always read and written before rightCriteria. Swapping them in one direction
     * only breaks the round trip.
     */
    public IntPairRecord3 leftCriteria;
    public IntPairRecord3 rightCriteria;

    public CriteriaPair() {
        leftCriteria = new IntPairRecord3();
        rightCriteria = new IntPairRecord3();
    }

    // Read both criteria records; the second is read only if the first succeeded
    public boolean matches(ByteArrayReader reader, ShapeContext docStream) {
        return leftCriteria.read(reader, docStream) && rightCriteria.read(reader, docStream);
    }

    // Write both criteria records; the second is written only if the first succeeded
    public boolean matches(BufferWriter writer, ShapeContext docStream) {
        return leftCriteria.isValid(writer, docStream) && rightCriteria.isValid(writer, docStream);
    }

    /**
     * Fields are set to null after release, so a second onRelease call does nothing.
     */
    @Override
    public void onRelease() {
        if (leftCriteria != null) {
            leftCriteria.release();
            leftCriteria = null;
        }
        if (rightCriteria != null) {
            rightCriteria.release();
            rightCriteria = null;
        }
    }
}
