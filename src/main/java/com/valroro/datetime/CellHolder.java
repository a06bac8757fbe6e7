/*
 * Wraps one BaseValue reference and releases it when it is replaced or cleared. replaceCell and
 * its aliases (set, setValue, assign, setBuilder, setFormatText, setText) adopt the caller's
 * reference, assignCopy retains one of its own, and setCell stores without releasing the old cell.
 * The detach methods hand the reference back and empty the holder. getAsText and getAsNumber cast
 * the cell, so they throw ClassCastException when it holds another type.
 */
package com.valroro.datetime;

import com.valroro.text.BaseValue;
import com.valroro.text.MutableString;
import com.valroro.text.TextBuilder;

public class CellHolder extends BaseValue {

    public BaseValue cell = null;

    public CellHolder() {
        cell = null;
    }

    public CellHolder(BaseValue made) {
        cell = made;
    }

    /**
     * Keeps the cell in a local before releasing the holder itself, then returns it.
     */
    public BaseValue takeCell() {
        BaseValue tmp = cell;
        this.release();
        return tmp;
    }

    /**
     * Overwrites without releasing the previous cell, unlike replaceCell.
     */
    public void setCell(BaseValue v) {
        cell = v;
    }

    /**
     * Releases and drops the cell, then returns the holder for chaining.
     */
    @Override
    public BaseValue clear() {
        if (cell != null) {
            cell.release();
            cell = null;
        }
        return this;
    }

    /**
     * The same-object check keeps the value about to be stored from being released.
     */
    public void replaceCell(BaseValue other) {
        if (cell != other) {
            if (cell != null) {
                cell.release();
                cell = null;
            }

            cell = other;
        }
    }

    /**
     * Retains other, so the holder and the caller each own a reference; null simply empties the
     * holder.
     */
    public void assignCopy(BaseValue other) {
        if (other != this.cell) {
            if (this.cell != null) {
                this.cell.release();
                this.cell = null;
            }

            this.cell = other != null ? other.retain() : null;
        }
    }

    public boolean isEmpty() {
        return cell == null;
    }

    public boolean isPresent() {
        return cell != null;
    }

    public BaseValue getCell() {
        return cell;
    }

    /**
     * The caller receives the holder's reference; nothing is released.
     */
    public BaseValue detachCell() {
        BaseValue tmp = cell;
        cell = null;
        return tmp;
    }

    public MutableString getAsText() {
        return (MutableString) cell;
    }

    public MutableString detachAsText() {
        MutableString tmp = (MutableString) cell;
        cell = null;
        return tmp;
    }

    public MutableString takeAsText() {
        return detachAsText();
    }

    /** Holds text instead of the cell it held, which is released. */
    public void setText(MutableString text) {
        replaceCell(text);
    }

    public TextBuilder getAsNumber() {
        return (TextBuilder) cell;
    }
    ;

    public BaseValue get() {
        return cell;
    }

    public BaseValue getValue() {
        return cell;
    }

    /** Hands the text to the caller, who releases it. */
    public MutableString getText() {
        return detachAsText();
    }

    public MutableString detachString() {
        return detachAsText();
    }

    /**
     * Unlike getText, leaves the cell in the holder.
     */
    public MutableString toMutableString() {
        return getAsText();
    }

    // Each of these takes over the caller's reference, as replaceCell does.
    public void set(BaseValue v) {
        replaceCell(v);
    }

    public void setValue(BaseValue v) {
        replaceCell(v);
    }

    public void assign(BaseValue v) {
        replaceCell(v);
    }

    public void setBuilder(TextBuilder v) {
        replaceCell(v);
    }

    public void setFormatText(MutableString v) {
        replaceCell(v);
    }
}
