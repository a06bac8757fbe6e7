/*
 * Holds a text value and an integer status that setValue derives from it: 0 when the text is
 * empty, -1 otherwise. setStatus and setErrorCode set the status directly, and addFlags ORs bits
 * into it. The text is released when it is replaced or when the object is released.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;

public class CellValue extends BaseValue {
    public int status = 0;
    public MutableString value = null;

    public CellValue() {
        status = 0;
        value = null;
    }

    public MutableString getValue() {
        return value;
    }

    public MutableString getText() {
        return getValue();
    }

    /** The status a failed open reports, e.g. 32768 (password needed) or 32770 (wrong password). */
    public void setErrorCode(int code) {
        setStatus(code);
    }

    public void addFlags(int flags) {
        status |= flags;
    }

    public void setStatus(int s) {
        status = s;
    }

    public void setValue(MutableString v) {
        setValue(v, true);
    }

    /**
     * With inHeap true, v is adopted as it is; with false, the result of
     * ArchiveCodec.copyOrDefault is stored instead of v.
     */
    public void setValue(MutableString v, boolean inHeap) {
        if (value != null) {
            value.release();
            value = null;
        }

        if (inHeap)
            value = v;
        else
            value = ArchiveCodec.copyOrDefault(v, false, Constants.TriState._invalid_bool);

        status = ArchiveCodec.isEmptyString(value) ? 0 : -1;
    }

    /**
     * True when the status is nonzero or the value is not empty.
     */
    public boolean isInvalid() {
        return status != 0 || !ArchiveCodec.isEmptyString(value);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public void onRelease() {
        if (value != null) {
            value.release();
            value = null;
        }
    }

}
