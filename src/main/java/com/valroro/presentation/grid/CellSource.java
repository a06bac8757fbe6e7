/*
 * Abstract provider of a SlideMaster2 and of the list of Cells taken from it.
 */
package com.valroro.presentation.grid;

import android.content.Context;

import com.valroro.o2.formula.SlideMaster2;

import java.util.List;

public abstract class CellSource {

    public abstract SlideMaster2 getSource();
    public abstract List<Cell> getCells(Context context, SlideMaster2 source);
}
