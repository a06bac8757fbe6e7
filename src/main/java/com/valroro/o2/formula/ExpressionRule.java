/*
 * Holds a comparison operator byte, a formula and, in some cases, a trailing double, and moves
 * them to and from a record stream. readRule reads the operator, then the formula, then the double
 * only when the formula's result type is 0 and the operator is neither 2 nor 3. write and
 * getLength apply that same condition, so all three agree on when the eight-byte number is
 * present.
 */
package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ExpressionRule extends Node {
    public FormulaCell2 formula;
    protected byte operator;
    protected double value;

    public ExpressionRule() {
        this.formula = null;
        this.operator = 0;
        this.value = 0.0;
        // The formula is created up front so readRule, write and getLength can use it directly;
        // after release it is null.
        this.formula = new FormulaCell2();
    }

    public byte getOperator() {
        return this.operator;
    }

    public void setOperator(byte n) {
        this.operator = n;
    }

    public void setValue(double v) {
        this.value = v;
    }

    public boolean readRule(RecordReader aReader) {
        byte op = ArchiveCodec.readByte(aReader);
        this.setOperator(op);
        boolean res = false;

        if (this.formula.readFormula(aReader)) {
            res = true;
        }

        // Operators 2 and 3 never carry a trailing number.
        if (res && this.formula.getResultType() == 0 && op != 2 && op != 3) {
            // The double is read only after the formula read succeeded.
            this.setValue(ArchiveCodec.readDouble(aReader));
        }

        return res;
    }

    public boolean write(BiffWriter aWriter) {
        boolean success = true;
        byte op = this.getOperator();

        boolean res = false;

        // Because of the short-circuit, matchesType is not called when writing the operator byte
        // fails.
        if (ArchiveCodec.writeByte(aWriter, op) && this.formula.matchesType(aWriter)) {
            res = true;
        }

        // When the trailing double applies, it is written only if the earlier steps succeeded.
        // Otherwise res keeps the outcome of the operator and formula steps.
        if (this.formula.getResultType() == 0 && op != 2 && op != 3)
            if (!res || !ArchiveCodec.writeDouble(aWriter, this.getValue()))
                res = false;
            else
                res = success;

        return res;
    }

    public boolean setBounds(TextRange2 range, char start, char end) {
        this.formula.accept(range, start, end);
        return true;
    }

    public double getValue() {
        return this.value;
    }

    @Override
    public int getLength() {
        // One byte for the operator plus the formula size. For example, a formula of size 10 gives
        // 11, or 19 when the double is present.
        int n = this.formula.getSize() + 1;

        byte op = this.getOperator();
        if (this.formula.getResultType() == 0 && op != 2 && op != 3) n += 8;

        return n;
    }

    @Override
    public void release() {
        if (this.formula != null) this.formula.dispose();
        this.formula = null;
    }
}
