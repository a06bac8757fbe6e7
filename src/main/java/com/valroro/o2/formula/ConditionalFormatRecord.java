package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.Constants;
import com.valroro.datetime.RecordReader;
import com.valroro.text.MutableString;

// Record with a format type, nine 2-byte column fields, one int field and six operand strings.
// An operand is present only when its column field is not 0xffff.

class ConditionalFormatRecord extends Node {
    
    /**
     * This is the one 4-byte field. On the wire it sits between sixthColumn and seventhColumn; it
     * is read with getRowCount and written with isBlankAt.
     */
    public int eighthColumnIndex = 0;
protected char ninthColumn;
protected MutableString operand3;
    
    protected MutableString operand6;
protected char thirdColumn;
protected char fifthColumn;
protected char fourthColumn;
protected char formatType;
    
   
protected char secondColumn;
    
    
/**
 * Gates operand1. In the same way, secondColumn gates operand2, thirdColumn operand3,
 * seventhColumn operand4, eighthColumn operand5 and ninthColumn operand6. fourthColumn,
 * fifthColumn and sixthColumn gate no string and are only carried through.
 */
protected char firstColumn;
protected char sixthColumn;
protected MutableString operand4;
    
    /**
     * Every column starts at 0, which is not 0xffff, so a fresh record counts all six operands as
     * present. Each operand gets an empty string rather than null.
     */
    public ConditionalFormatRecord() {
        formatType = 0;
        firstColumn = 0;
        secondColumn = 0;
        thirdColumn = 0;
        fourthColumn = 0;
        fifthColumn = 0;
        sixthColumn = 0;
        seventhColumn = 0;
        eighthColumn = 0;
        ninthColumn = 0;
        operand1 = new MutableString("");
        operand2 = new MutableString("");
        operand3 = new MutableString("");
        operand4 = new MutableString("");
        operand5 = new MutableString("");
        operand6 = new MutableString("");
        eighthColumnIndex = 0;
    }
    protected char seventhColumn;
    public char getFormatType() { return formatType; }


// Compute how many bytes this record occupies
@Override
public int measure(CharValue context) {
    // The size is 24 plus each present operand's string size.
    // Example: if only firstColumn is present and its string measures 5 bytes, the size is 24 + 5
    // = 29.
    int totalSize = 24; // fixed part: ten 2-byte fields and one 4-byte field
    // The string sizes depend on this flag, so it must come from the context exactly as
    // readAndMatch and matchText derive it.
    boolean charMode;
    if (context.getValue() >= '\u0600') {
        charMode = true;
    } else {
        charMode = false;
    }

    // Add each present operand's string size
    if (getFirstColumn() != '\uffff') {
        totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand1(), false); }
    if (getSecondColumn() != '\uffff') {
totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand2(), false);
 }
    if (getThirdColumn() != '\uffff') {
        totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand3(), false); }
    // operand4 is tied to seventhColumn, not fourthColumn; the fourth to sixth columns add nothing
    // to the size.
    if (getSeventhColumn() != '\uffff') {
totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand4(), false);
 }
    if (getEighthColumn() != '\uffff') {
        totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand5(), false); }
    if (getNinthColumn() != '\uffff') {
        totalSize = totalSize + ShapeUtils.stringRecordSizeNullable(charMode, getOperand6(), false); }
    return totalSize;
}

public void setFormatType(char value) { formatType = value; }

// Setters for operands (copy from input)
public void setOperand1(MutableString value) {
    // The string already held is released before it is replaced. The caller keeps its own
    // reference, and readAndMatch releases that reference right after calling this setter.
    if (operand1 != null) { operand1.release(); operand1 = null; }
operand1 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
}

// Read this record from the input reader
@Override
public boolean readAndMatch(CharValue context, RecordReader reader, int matchFlags) {
    // Read the fixed fields
    char formatType = ArchiveCodec.charOf(reader);
    // Reads follow the wire order exactly: format type, first to sixth columns, the 4-byte field,
    // then seventh to ninth. matchText writes in the same order.
    setFormatType(formatType);

char firstCount = ArchiveCodec.charOf(reader);
    setFirstColumn(firstCount);
char secondCount = ArchiveCodec.charOf(reader);
setSecondColumn(secondCount);

    char thirdCount = ArchiveCodec.charOf(reader);
setThirdColumn(thirdCount);

setFourthColumn(ArchiveCodec.charOf(reader));
    setFifthColumn(ArchiveCodec.charOf(reader));
    setSixthColumn(ArchiveCodec.charOf(reader));
eighthColumnIndex = ArchiveCodec.getRowCount(reader);

char seventhCount = ArchiveCodec.charOf(reader);
setSeventhColumn(seventhCount);
    char eighthCount = ArchiveCodec.charOf(reader);
setEighthColumn(eighthCount);
char ninthCount = ArchiveCodec.charOf(reader);
setNinthColumn(ninthCount);

boolean charMode;
    if (context.getValue() >= '\u0600') {
        charMode = true;
    } else {
        charMode = false;
    }

    MutableString outStr;
    // The column value just read serves as the presence test and is also passed to
    // readStringOptional. When it is 0xffff, nothing more is read for this operand.
    if (firstCount != '\uffff') {
outStr = ShapeUtils.readStringOptional(charMode, firstCount, reader);
        setOperand1(outStr);
        // The setter stores the result of copyOrDefault, so the string read here is released. A
        // null result is simply skipped.
        if (outStr != null) {
            outStr.release(); }
}
    if (secondCount != '\uffff') {
outStr = ShapeUtils.readStringOptional(charMode, secondCount, reader);
        setOperand2(outStr);
        if (outStr != null) {
            outStr.release(); }
}
    if (thirdCount != '\uffff') {
outStr = ShapeUtils.readStringOptional(charMode, thirdCount, reader);
                setOperand3(outStr);
                if (outStr != null) {
                    outStr.release();
                }
            }
    if (seventhCount != '\uffff') {
        outStr = ShapeUtils.readStringOptional(charMode, seventhCount, reader);
        setOperand4(outStr);
        if (outStr != null) {
            outStr.release(); }
}
    if (eighthCount != '\uffff') {
        outStr = ShapeUtils.readStringOptional(charMode, eighthCount, reader);
        setOperand5(outStr);
        if (outStr != null) {
            outStr.release(); }
}
    if (ninthCount != '\uffff') {
        outStr = ShapeUtils.readStringOptional(charMode, ninthCount, reader);
        setOperand6(outStr);
        if (outStr != null) {
            outStr.release(); }
}

// No read result is checked, so this returns true on every path, and matchFlags is not used.
return true;
}

// Write this record to the output writer
@Override
public boolean matchText(CharValue context, BiffWriter writer) {
    boolean contextOk = true;

// Write the fixed fields
    boolean matched;
    // The && chain stops at the first failed write, so no later fixed field is written and matched
    // becomes false.
    if (( (((((((((ArchiveCodec.writeCharPair(writer, getFormatType())) &&
            ArchiveCodec.writeCharPair(writer, getFirstColumn())) &&
            ArchiveCodec.writeCharPair(writer, getSecondColumn())) &&
            ArchiveCodec.writeCharPair(writer, getThirdColumn())) &&
            ArchiveCodec.writeCharPair(writer, getFourthColumn())) &&
            ArchiveCodec.writeCharPair(writer, getFifthColumn())) &&
            ArchiveCodec.writeCharPair(writer, getSixthColumn())) &&
          ArchiveCodec.isBlankAt(writer, eighthColumnIndex)) &&
          ArchiveCodec.writeCharPair(writer, getSeventhColumn())) &&
          ArchiveCodec.writeCharPair(writer, getEighthColumn())) &&
          ArchiveCodec.writeCharPair(writer, getNinthColumn())) {
    matched = true;
} else {
matched = false;
    }
// This is the same flag that measure and readAndMatch call charMode.
boolean isDateMode;
    if (context.getValue() >= '\u0600') {
        isDateMode = true;
} else {
isDateMode = false;
    }
    // Each string write runs only while matched is still true. Once a write fails, later operands
    // are skipped and the result stays false. Example: if the fixed fields succeed and operand1
    // fails, operand2 to operand6 are never written.
    if (getFirstColumn() != '\uffff') {
        if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand1(), false, writer)) {
            matched = true;
        } else {
matched = false;
        }
    }
    if (getSecondColumn() != '\uffff') {
        if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand2(), false, writer)) {
            matched = true;
        } else {
matched = false;
        }
    }
    if (getThirdColumn() != '\uffff') {
        if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand3(), false, writer)) {
matched = true;
}
else {
            matched = false; }
    }
    if (getSeventhColumn() != '\uffff') {
if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand4(), false, writer)) {
            matched = true; }
        else {
matched = false; }

    }
    if (getEighthColumn() != '\uffff')
    {if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand5(), false, writer)) {
            matched = true;
} else { matched = false; }

    }
    if (getNinthColumn() != '\uffff') {
if (matched && ShapeUtils.matchesStringConditional(isDateMode, getOperand6(), false, writer))
{
matched = true;
} else {
matched = false;
        }

}
    // The result is whatever the writes above gave.
    contextOk = matched;
    return contextOk;
}

    public char getFirstColumn() { return firstColumn; }
public void setOperand2(MutableString value) {
if (operand2 != null) {
        operand2.release(); operand2 = null;
    } operand2 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool); }

    public void setFirstColumn(char value) {
        firstColumn = value;
    }

public void setOperand3(MutableString value) { if (operand3 != null) { operand3.release(); operand3 = null; } operand3 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool); }


    // Release all owned resources
    @Override
    public void onRelease() { if (operand1 != null) { operand1.release(); operand1 = null; } if (operand2 != null) { operand2.release(); operand2 = null; } if (operand3 != null) { operand3.release(); operand3 = null; } if (operand4 != null) { operand4.release(); operand4 = null; } if (operand5 != null) { operand5.release(); operand5 = null; } if (operand6 != null) { operand6.release(); operand6 = null; }

    }


    public void setSecondColumn(char value) { secondColumn = value; } public char getThirdColumn() { return thirdColumn; } public char getEighthColumn() { return eighthColumn; }
    public char getSecondColumn() { return secondColumn; }
public MutableString getOperand2() { return operand2; }

public void setOperand6(MutableString value) { if (operand6 != null) { operand6.release(); operand6 = null; } operand6 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool); }


    public char getSeventhColumn() { return seventhColumn; }


    public MutableString getOperand1()
    {return operand1;

} public void setEighthColumn(char value) {

        eighthColumn = value;

}


    public MutableString getOperand4() { return operand4; }

public void setThirdColumn(char value) { thirdColumn = value;

} public char getFifthColumn() { return fifthColumn; } public MutableString getOperand5() { return operand5; } public void setSeventhColumn(char value) { seventhColumn = value; }


protected char eighthColumn;

                    public char getNinthColumn() { return ninthColumn; }


          protected MutableString operand5;
    public char getFourthColumn() { return fourthColumn; }
    protected MutableString operand1;
    protected MutableString operand2;


    public void setFifthColumn(char value)
    {

        this.fifthColumn = value;
        } public void setOperand4(MutableString value) { if (operand4 != null)
{ operand4.release(); operand4 = null; } operand4 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool); }

    public char getSixthColumn() { return sixthColumn; }

public void setFourthColumn(char value) { fourthColumn = value; }

    public void setNinthColumn(char value) { ninthColumn = value; }

    public void setSixthColumn(char value) { sixthColumn = value; }

    public void setOperand5(MutableString value) {
        if (operand5 != null) { operand5.release(); operand5 = null; }
        operand5 = ArchiveCodec.copyOrDefault(value, true, Constants.TriState._invalid_bool);
    }

    public MutableString getOperand3() { return operand3; }

    public MutableString getOperand6() { return operand6; }
}
