package com.valroro.o2.formula;

/**
 * Conditional formatting rule (record 0x01B1): rule type and comparison operator (1 byte each) and
 * the sizes of the two formulas; the differential format and the formulas follow.
 */
class ParagraphBuild extends HeadTailRecord {
    public ParagraphBuild() {
        super(1, 1, 2, 2);
    }

    public int getRuleType() {
        return fields[0];
    }

    public int getOperator() {
        return fields[1];
    }

    public int getFirstFormulaSize() {
        return fields[2];
    }

    public int getSecondFormulaSize() {
        return fields[3];
    }
}
