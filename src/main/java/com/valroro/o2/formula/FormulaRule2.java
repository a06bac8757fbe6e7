/*
 * Holds one conditional-format formula record: a formula, a stop-if-true flag, an operator value
 * and an optional trailing block of format bytes. readAndMatch and matchText read and write those
 * fields in that order, and measure sizes the same layout. canAccept and matchRangeStrict defer to
 * the formula.
 */
package com.valroro.o2.formula;

import com.valroro.text.ByteSink;
import com.valroro.text.BytesValue;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.datetime.ArchiveCodec;

class FormulaRule2 extends Node {
    protected FieldHeaderBase formula;
    protected boolean stopIfTrue;
    protected char operator;
    protected BytesValue format;

    {
        formula = new FieldHeaderBase();
        stopIfTrue = false;
        operator = (char)0;
        format = null;
    } 

    public FormulaRule2() {
        super();
    }

    @Override
    public int measure(CharValue owner) {
        // The size is the formula length plus a fixed 6 for the fields after it, plus the format
        // block's size when one is present.
        int value = getFormula().getLength() + 6;
        if (getFormat() != null) 
            value += getFormat().size();
        return value;
    }

    public FieldHeaderBase getFormula() {
        return formula;
    }

    public void setOperator(char value) {
        operator = value;
    }

    public void setFormat(BytesValue block) {
        format = block;
    }

    public void setStopIfTrue(boolean flag) {
        stopIfTrue = flag;
    }

    @Override
    public boolean matchRangeStrict(ByteSink x1, ByteSink y1, 
                                    ByteSink x2, ByteSink y2) {
        return getFormula().getBounds().matchBounds(x1, y1, x2, y2);
    }

    @Override
    public boolean canAccept(TextRange2 area) {
        // pruneChildren runs before the check, and a disabled area is accepted without asking the
        // formula.
        pruneChildren(area);
        return !area.getEnabled() || getFormula().canAccept(area);
    }

    @Override
    public boolean readAndMatch(CharValue owner, RecordReader reader, 
                                int contentSize) {
        boolean result = false;
        // The old format is dropped first, so a record with no trailing bytes leaves it null
        // instead of keeping the previous block.
        clearFormat();
        int counter = reader.getPosition();

        result = getFormula().read(reader);
        if (result) {
            setStopIfTrue(ArchiveCodec.getHeaderCount(reader) != 0);
            setOperator(ArchiveCodec.charOf(reader));
            // Whatever the record holds beyond the formula, flag and operator becomes the format
            // block, so contentSize 40 with 30 bytes consumed leaves 10. If the formula read
            // fails, nothing after it is read and the result is false.
            int remaining = contentSize - (reader.getPosition() - counter);
            if (remaining > 0) 
                setFormat(ArchiveCodec.readBytes(reader, remaining, true));
        }

        return result;
    }

    @Override
    public boolean matchText(CharValue owner, BiffWriter writer) {
        boolean result = true;
        boolean state = ((getFormula().write(writer) &&
                          ArchiveCodec.matchesAt(writer, isStopIfTrue() ? 1 : 0)) &&
                          ArchiveCodec.writeCharPair(writer, getOperator()));
        // The format block is written only when it is present and every earlier write succeeded,
        // because && stops at the first failure.
        if (getFormat() != null)
            result = state && ArchiveCodec.writeBuffer(writer, getFormat());
        else
            result = state;
        return result;
    }

    @Override
    public boolean acceptsChar(char c) {
        return c == '\u087A';
    }

    public void clearFormula() {
        formula = null;
    }

    public boolean isStopIfTrue() {
        return stopIfTrue;
    }

    public char getOperator() {
        return operator;
    }

    public BytesValue getFormat() {
        return format;
    }

    public void clearFormat() {
        format = null;
    }

    @Override
    public void dispose() {
        clearFormula();
        clearFormat();
    }
}
