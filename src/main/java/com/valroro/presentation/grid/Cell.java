/*
 * Holds one grid cell: its position, the ShapeGroup4 value read for it and its display text;
 * CellList creates each one from a layout record.
 */
package com.valroro.presentation.grid;

import com.valroro.o2.formula.ShapeGroup4;

public class Cell {

    private int index;
    private final ShapeGroup4 value;
    private final ShapeGroup4 emptyValue = null;
    private final String text;

    public Cell(int index, ShapeGroup4 value, String text) {
        this.index = index;
        this.value = value;
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public ShapeGroup4 getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
