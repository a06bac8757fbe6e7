/*
 * Holds one cell's index, string handle, number and flag settings in public fields, all set to
 * defaults by the constructor; release disposes the string handle.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

/**
 * Holder of an index, a string value, a number and formatting settings.
 * Releases its string on release.
 */
public class CellFormat5 extends BaseValue {
    public char index;

    /**
     * This object owns the string: release disposes it and nulls the field.
     */
    public MutableString valueHandle;

    public double numericValue;

    public byte colLow;

    public ValueTypes.FontVertAlign valueType;

    public char format;

    public boolean visible;

    public boolean locked;

    public ValueTypes.UnderlineType unitType;

    public boolean readOnly;

    public boolean hidden;

    public boolean dirty;

    public byte rowLow;

    /**
     * New instances start with no string, a zero number, every boolean false and the enum fields
     * at their first named values.
     */
    public CellFormat5() {
        // no index set
        this.index = '\uFFFF';

        this.valueHandle = null;

        this.numericValue = 0.0;

        this.colLow = 0;

        this.rowLow = 0;

        this.format = '\0';

        this.locked = false;

        this.hidden = false;

        this.unitType = ValueTypes.UnderlineType._ut_none;

        this.dirty = false;

        this.valueType = ValueTypes.FontVertAlign._fvt_baseline;

        this.readOnly = false;

        this.visible = false;
    }

    @Override
    public void release() {
        // release the string value.
        if (this.valueHandle != null) {
            this.valueHandle.dispose();
            // Nulling the field makes a second release call do nothing instead of disposing the
            // same string twice.
            this.valueHandle = null;
        }
    }
}
