package com.valroro.o2.formula;

import com.valroro.datetime.ArchiveCodec;
import com.valroro.datetime.BiffWriter;
import com.valroro.datetime.RecordReader;

class ShapeFlagsRecord extends CellAttributes {
    /**
     * Mode in the low byte plus the 0x100 flag bit.
     */
    public char flags3 = 0;
    /**
     * Creates a record with all flags cleared.
     */
    public ShapeFlagsRecord() {
        super();
        flags3 = 0;
    }
    /**
     * Returns the fixed serialized size of 8 bytes.
     */
    @Override
    public int measure(CharValue charValue) {
        return 8;
    }
    /**
     * Stores the given mode in the low byte and sets the 0x100 flag bit.
     * @param mode the mode for the low byte
     */
    public void setMode(CellStyles.BoolErrorValue mode) {
        flags3 = (char)(mode.getValue() | 0x100);
    }
    /**
     * Sets the low byte to 1 when enabled, otherwise 0, and clears the 0x100 flag bit.
     * @param enabled whether the low byte is set to 1
     */
    public void setEnabled(boolean enabled) {
        flags3 = (char)(enabled ? 1 : 0);
    }
    /**
     * Returns whether the 0x100 flag bit is clear.
     */
    public boolean isVisible() {
        return (flags3 & 0x100) == 0;
    }
    /**
     * Reads the three inherited values followed by the flags.
     */
    @Override
    public boolean readAndMatch(CharValue charValue, RecordReader reader, int p) {
        setFlags(ArchiveCodec.charOf(reader));
        setValue(ArchiveCodec.charOf(reader));
        setExtra(ArchiveCodec.charOf(reader));
        flags3 = ArchiveCodec.charOf(reader);
        return true;
    }
    /**
     * Writes the three inherited values followed by the flags.
     */
    @Override
    public boolean matchText(CharValue charValue, BiffWriter writer) {
        boolean result = false;
        if (ArchiveCodec.writeCharPair(writer, getFlags())) {
            if (ArchiveCodec.writeCharPair(writer, getValue())) {
                if (ArchiveCodec.writeCharPair(writer, getExtra())) {
                    result = ArchiveCodec.writeCharPair(writer, flags3);
                }
            }
        }
        return result;
    }
    /**
     * Returns whether the low byte equals 1.
     */
    public boolean isActive() {
        return (char)(flags3 & 0xFF) == 1;
    }
    /**
     * Returns the mode stored in the low byte.
     */
    public CellStyles.BoolErrorValue getMode() {
        return CellStyles.BoolErrorValue.fromValue(flags3 & 0xFF);
    }
    /**
     * Nothing to release.
     */
    @Override
    public void release() {}
}
