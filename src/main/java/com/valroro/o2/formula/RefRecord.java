/*
 * Holds four char fields and two int fields that are read from and written to a record stream. The
 * two ints are present only when the first char is 0x0600 or more. Reading also hands the first
 * char to the caller through a CharValue when the second char maps to the globals stream type.
 */
package com.valroro.o2.formula;

import com.valroro.o2.formula.XlsEnums.SheetStreamType;
import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class RefRecord extends Node {
    protected char cellA;
    protected char cellB;
    protected char cellC;
    protected char cellD;
    protected int extraA;
    protected int extraB;
    public RefRecord() {
        this.cellA = '\0';
        this.cellB = '\0';
        this.cellC = '\0';
        this.cellD = '\0';
        this.extraA = 0;
        this.extraB = 0;
    }
    /**
     * Returns 16 when the first char is at or above 0x0600, so the extras are present, and 8
     * otherwise.
     */
    @Override
    public int measure(CharValue type) {
        if (this.cellA >= '\u0600') {
            return 16;
        }
        return 8;
    }
    public void setCellA(char c) {
        this.cellA = c;
    }
    public void setExtraA(int d) {
        this.extraA = d;
    }
    /**
     * Fills every field with fixed values and takes only the second char from the given stream
     * type. The first char equals the 0x0600 threshold, so both extras will be written.
     */
    public void initFor(SheetStreamType stream) {
        this.setCellA('\u0600');
        this.setCellB((char)stream.getValue());
        this.setCellC('\u15ec');
        this.setCellD('\u07cd');
        this.setExtraA(49345);
        this.setExtraB(774);
    }
    /**
     * Reads the four chars in field order and always returns true. type changes only for the
     * globals stream type and is otherwise left as it was.
     */
    @Override
    public boolean readAndMatch(CharValue type, RecordReader stream, int length) {
        char _return = ArchiveCodec.charOf(stream);
        this.setCellA(_return);
        this.setCellB(ArchiveCodec.charOf(stream));
        this.setCellC(ArchiveCodec.charOf(stream));
        this.setCellD(ArchiveCodec.charOf(stream));
        // the two extra values are only present from 0x0600 on
        if (_return >= '\u0600') {
            this.setExtraA(ArchiveCodec.getHeaderCount(stream));
            this.setExtraB(ArchiveCodec.getHeaderCount(stream));
        }
        SheetStreamType streamType = SheetStreamType.fromValue(this.cellB);
        if (streamType == SheetStreamType._ss_globals) {
            type.setValue(_return);
        }
        return true;
    }
    /**
     * Writes the four chars, then returns true straight away when the first is below 0x0600;
     * otherwise it appends both extras. Any failed write gives false.
     */
    @Override
    public boolean matchText(CharValue type, BiffWriter stream) {
        boolean returnVal = ArchiveCodec.writeCharPair(stream, this.cellA) && ArchiveCodec.writeCharPair(stream, this.cellB) && ArchiveCodec.writeCharPair(stream, this.cellC) && ArchiveCodec.writeCharPair(stream, this.cellD);
        if (returnVal) {
            if (this.cellA < '\u0600') {
                return true;
            }
            returnVal = ArchiveCodec.matchesAt(stream, this.extraA) && ArchiveCodec.matchesAt(stream, this.extraB);
        }
        return returnVal;
    }
    public void setCellB(char d) {
        this.cellB = d;
    }
    public void setExtraB(int f) {
        this.extraB = f;
    }
    public void setCellC(char e) {
        this.cellC = e;
    }
    public void setCellD(char f) {
        this.cellD = f;
    }
    @Override
    public void release() {
    }
}
