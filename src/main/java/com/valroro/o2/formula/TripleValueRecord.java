package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

/// Three character fields followed by an RK number
class TripleValueRecord extends CellAttributes {

    /// RkNumber
    public RkNumber number = null;

    /// Constructor
    public TripleValueRecord() {
        super();
        number = new RkNumber();
    }

    /// Number
    public double getNumber() {
        // Throws NullPointerException after onRelease, which clears number.
        return number.toDouble();
    }

    /// size
    @Override
    public int measure(CharValue formulaSize) {
        // Three 2-byte character fields plus the 4-byte RK value: 6 + 4 = 10 bytes.
        return RkNumber.getSize() + 6;
    }

    /// All Fields
    /// <param name='cFlags'>Flags</param>
    /// <param name='cValue'>Value</param>
    /// <param name='xfIndex'>Extra value</param>
    /// <param name='pNum'>Number</param>
    public void setFields(char cFlags, char cValue, char xfIndex, RkNumber pNum) {
        setFlags(cFlags);
        setValue(cValue);
        setExtra(xfIndex);
        // Copies only the RK bits; pNum stays with the caller.
        number.copyFrom(pNum);
    }

    /// Initialize from a record reader
    /// <param name='dis'>Record reader</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean readAndMatch(CharValue formulaSize, RecordReader dis, int sz_) {
        // Fields are read as flags, value and extra, then the RK number; matchText writes them in
        // the same order.
        setFlags(ArchiveCodec.charOf(dis));
        setValue(ArchiveCodec.charOf(dis));
        setExtra(ArchiveCodec.charOf(dis));
        // The result reflects only the RK read; the three character reads are not checked.
        return number.readRk(dis);
    }

    /// Write using BiffWriter
    /// <param name='dos'>Record writer</param>
    /// <return>True if successful, otherwise false</return>
    @Override
    public boolean matchText(CharValue formulaSize, BiffWriter dos) {
        boolean result = ArchiveCodec.writeCharPair(dos, getFlags());
        result = result && ArchiveCodec.writeCharPair(dos, getValue());
        result = result && ArchiveCodec.writeCharPair(dos, getExtra());
        result = result && number.matchesRk(dos);
        return result;
    }

    /// Release any resources
    @Override
    public void onRelease() {
        if (number != null) {
            number.release();
            number = null;
        }
    }
}
