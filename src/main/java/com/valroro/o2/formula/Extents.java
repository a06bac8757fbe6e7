/*
 * Holds three integers, columns, rows and spacing, around an AnimationEffect passed to
 * OpaqueColorPair. All three start at 0, and each setter stores its value unchanged with no range
 * check.
 */
package com.valroro.o2.formula;

public class Extents extends OpaqueColorPair {

    public int columns = 0;
    public int rows = 0;
    public int spacing = 0;

    public Extents(AnimationEffect adapter) {
        super(adapter);
        this.columns = 0;
        this.rows = 0;
        this.spacing = 0;
    }

    public void setColumns(int value) {
        this.columns = value;
        return;
    }

    public void setRows(int value) {
        this.rows = value;
        return;
    }

    public void setSpacing(int value) {
        this.spacing = value;
        return;
    }

    @Override
    public void release() {
    }

}
