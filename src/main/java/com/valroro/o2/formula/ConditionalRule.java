package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;
import com.valroro.text.ByteSink;

class ConditionalRule extends Node {
    public FormulaCell2 firstBlock = null;
    public FormulaCell2 secondBlock = null;
    public FormulaCell2 bodyBlock = null;

    public byte flagsByte = 0;

    public int startRow = 0;
    public int startCol = 0;
    public int endRow = 0;
    public int endCol = 0;

    protected FieldHeaderBase formatData = new FieldHeaderBase();
    protected byte ruleType = 0;
    protected byte operator = 0;
    protected FormulaHolder formula = new FormulaHolder();
    protected char firstValue = '\0';
    protected char secondValue = '\0';
    protected byte ruleFlags = 0;
    protected CfRuleBlock dataBar = null;
    protected CellStyleRule colorScale = null;
    protected CfRuleStyle iconSet = null;
    protected DataBarRule4 topBottom = null;

    public ConditionalRule() {
        firstBlock = null;
        secondBlock = null;
        bodyBlock = null;
        flagsByte = 0;
        startRow = 0;
        startCol = 0;
        endRow = 0;
        endCol = 0;
    }

    @Override
    public int measure(CharValue parseContext) {
        int total = 0;
        total = getFormat().getLength() + 2 + getFormula().getByteSize(parseContext) + 2;
        if (firstBlock != null) { total = total + firstBlock.getLength(); }
        total = total + 2;
        if (secondBlock != null) { total = total + secondBlock.getLength(); }
        total = total + bodyBlock.getSize() + 6 + 16;

        // rule types 3 to 6 carry an additional type-specific block
        switch (getRuleType()) {
            case 3:
                total = total + getDataBar().getLength();
                break;
            case 4:
                total = total + getColorScale().getLength();
                break;
            case 5:
                total = total + getIconSet().getLength();
                break;
            case 6:
                total = total + getTopBottom().getLength();
                break;
        }

        return total;
    }

    public FieldHeaderBase getFormat() {
        return formatData;
    }

    public void setRuleType(byte paramType) {
        ruleType = paramType;
    }

    public void setFirstValue(char paramFirstVal) {
        firstValue = paramFirstVal;
    }

    public void setColorScale(CellStyleRule paramScaleRule) {
        colorScale = paramScaleRule;
    }

    public void setIconSet(CfRuleStyle paramIconRule) {
        iconSet = paramIconRule;
    }

    public void setDataBar(CfRuleBlock paramDataBarRule) {
        dataBar = paramDataBarRule;
    }

    public void setTopBottom(DataBarRule4 paramTopBottim) {
        topBottom = paramTopBottim;
    }

    @Override
    public boolean canAccept(TextRange2 target) {
        Node parent = getParent();
        if (parent == null) {
            return true;
        }

        ByteSink cleanRange = new ByteSink('\u0000');
        ByteSink maybeCondForm = new ByteSink('\u0000');
        if (parent.matchRange(cleanRange, maybeCondForm)) {
            if (firstBlock != null) { firstBlock.accept(target, cleanRange.getValue(), maybeCondForm.getValue()); }
            if (secondBlock != null) { secondBlock.accept(target, cleanRange.getValue(), maybeCondForm.getValue()); }
            if (bodyBlock != null) { bodyBlock.accept(target, cleanRange.getValue(), maybeCondForm.getValue()); }

            switch (getRuleType()) {
                case 3:
                    getDataBar().apply(target, cleanRange.getValue(), maybeCondForm.getValue());
                    break;
                case 4:
                    getColorScale().applyTo(target, cleanRange.getValue(), maybeCondForm.getValue());
                    break;
                case 6:
                    getTopBottom().apply(target, cleanRange.getValue(), maybeCondForm.getValue());
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean readAndMatch(CharValue parseContext, RecordReader source, int length) {
        boolean opcheck = true;
        if (getFormat().read(source)) {
        } else {
            opcheck = false;
        }
        if (opcheck) {
            setRuleType(ArchiveCodec.readByte(source));
            setOperator(ArchiveCodec.readByte(source));

            char length1 = ArchiveCodec.charOf(source);
            char length2 = ArchiveCodec.charOf(source);
            if (opcheck && getFormula().read(parseContext, source)) {
            } else {
                opcheck = false;
            }
            if (length1 > '\u0000') {
                firstBlock = new FormulaCell2();
                if (opcheck && firstBlock.setFormulaBytes(source, length1, length1)) {
                } else {
                    opcheck = false;
                }
            }
            if (length2 > '\u0000') {
                secondBlock = new FormulaCell2();
                if (opcheck && secondBlock.setFormulaBytes(source, length2, length2)) {
                } else {
                    opcheck = false;
                }
            }
            bodyBlock = new FormulaCell2();
            if (opcheck && bodyBlock.readFormula(source)) {
            } else {
                opcheck = false;
            }
            if (opcheck) {
                flagsByte = ArchiveCodec.readByte(source);
                setFirstValue(ArchiveCodec.charOf(source));
                setSecondValue(ArchiveCodec.charOf(source));
                setFlags(ArchiveCodec.readByte(source));
                startRow = ArchiveCodec.getHeaderCount(source);
                startCol = ArchiveCodec.getHeaderCount(source);
                endRow = ArchiveCodec.getHeaderCount(source);
                endCol = ArchiveCodec.getHeaderCount(source);
                switch (getRuleType()) {
                    case 3:
                        setDataBar(new CfRuleBlock());
                        opcheck = getDataBar().read(source);
                        break;
                    case 4:
                        setColorScale(new CellStyleRule());
                        opcheck = getColorScale().readFrom(source);
                        break;
                    case 5:
                        setIconSet(new CfRuleStyle());
                        opcheck = getIconSet().read(source);
                        break;
                    case 6:
                        setTopBottom(new DataBarRule4());
                        opcheck = getTopBottom().read(source);
                        break;
                }
            }
        }
        return opcheck;
    }

    @Override
    public boolean matchText(CharValue context, BiffWriter target) {
        boolean output = true;
        if (getFormat().write(target) && ArchiveCodec.writeByte(target, getRuleType())) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.writeByte(target, getOperator())) {
        } else {
            output = false;
        }
        char length1 = firstBlock != null ? firstBlock.getResultType() : '\u0000';
        if (output && ArchiveCodec.writeCharPair(target, length1)) {
        } else {
            output = false;
        }
        char length2 = secondBlock != null ? secondBlock.getResultType() : '\u0000';
        if (output && ArchiveCodec.writeCharPair(target, length2)) {
        } else {
            output = false;
        }
        if (output && getFormula().write(context, target)) {
        } else {
            output = false;
        }
        if (firstBlock != null) {
            if (output && firstBlock.writeTo(target)) {
            } else {
                output = false;
            }
        }
        if (secondBlock != null) {
            if (output && secondBlock.writeTo(target)) {
            } else {
                output = false;
            }
        }
        if (output && bodyBlock.matchesType(target)) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.writeByte(target, flagsByte)) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.writeCharPair(target, getFirstValue())) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.writeCharPair(target, getSecondValue())) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.writeByte(target, getFlags())) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.matchesAt(target, startRow)) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.matchesAt(target, startCol)) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.matchesAt(target, endRow)) {
        } else {
            output = false;
        }
        if (output && ArchiveCodec.matchesAt(target, endCol)) {
        } else {
            output = false;
        }

        switch (getRuleType()) {
            case 3:
                if (output && getDataBar().write(target)) {
                } else {
                    output = false;
                }
                break;
            case 4:
                if (output && getColorScale().write(target)) {
                } else {
                    output = false;
                }
                break;
            case 5:
                if (output && getIconSet().write(target)) {
                } else {
                    output = false;
                }
                break;
            case 6:
                if (output && getTopBottom().write(target)) {
                } else {
                    output = false;
                }
                break;
        }

        return output;
    }

    public void clearFormat() {
        formatData = null;
    }

    public void setOperator(byte paramOp) {
        operator = paramOp;
    }

    public void setSecondValue(char paramSecondVal) {
        secondValue = paramSecondVal;
    }

    public void setFlags(byte paramFlags) {
        ruleFlags = paramFlags;
    }

    public byte getRuleType() {
        return ruleType;
    }

    public byte getOperator() {
        return operator;
    }

    public FormulaHolder getFormula() {
        return formula;
    }

    public void clearFormula() {
        formula = null;
    }

    public char getFirstValue() {
        return firstValue;
    }

    public char getSecondValue() {
        return secondValue;
    }

    @Override
    public void release() {
        clearFormat();
        clearFormula();
        clearDataBar();
        clearColorScale();
        clearIconSet();
        clearTopBottom();
        if (firstBlock != null) {
            firstBlock.dispose();
            firstBlock = null;
        }
        if (secondBlock != null) {
            secondBlock.dispose();
            secondBlock = null;
        }
        if (bodyBlock != null) {
            bodyBlock.dispose();
            bodyBlock = null;
        }
    }

    public byte getFlags() {
        return ruleFlags;
    }

    public CfRuleBlock getDataBar() {
        return dataBar;
    }

    public void clearDataBar() {
        dataBar = null;
    }

    public CellStyleRule getColorScale() {
        return colorScale;
    }

    public void clearColorScale() {
        colorScale = null;
    }

    public CfRuleStyle getIconSet() {
        return iconSet;
    }

    public void clearIconSet() {
        iconSet = null;
    }

    public DataBarRule4 getTopBottom() {
        return topBottom;
    }

    public void clearTopBottom() {
        topBottom = null;
    }


}
