/*
 * Adapts a CellHolder to the DateFormatBase role, so each value a format parser writes is stored
 * through setCell.
 */
package com.valroro.datetime;

import com.valroro.text.MutableString;

public class ValueWriter extends DateFormatBase {
    public CellHolder writer;

    public ValueWriter(CellHolder writer) {
        this.writer = null;
        this.writer=writer;
    }

    public void write(MutableString value) {
        writer.setCell(value);
    }
}
