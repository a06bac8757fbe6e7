/*
 * A Node holding two ints, read as two record ints and written as two char pairs. getLength
 * reports the fixed record size of 8.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class SizedPairRecord extends Node {
    public SizedPairRecord() {
        firstValue = 0;
        secondValue = 0;
    }

    public int getRecordSize() {
        return 8;
    }

    protected int firstValue = 0;

    public int getFirstValue() {
        return firstValue;
    }

    protected int secondValue = 0;

    public void setFirstValue(int value) {
        firstValue = value;
    }

    public boolean readFrom(RecordReader reader) {
        setFirstValue(ArchiveCodec.readRecordInt(reader));
        setSecondValue(ArchiveCodec.readRecordInt(reader));
        return true;
    }

    public int getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(int value) {
        secondValue = value;
    }

    public boolean matches(BiffWriter writer) {
        // Each value is narrowed to a char, keeping its low 16 bits; 0x12345 is written as 0x2345.
        // Values survive a read and write only in the range 0 to 0xFFFF.
        return (ArchiveCodec.writeCharPair(writer, (char) getFirstValue()))
                && ArchiveCodec.writeCharPair(writer, (char) getSecondValue());
    }

    @Override
    public int getLength() {
        return getRecordSize();
    }
}
