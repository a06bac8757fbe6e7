package com.valroro.o2.formula;

import com.valroro.o2.formula.Geometry.Graphics;
import com.valroro.text.BaseValue;

/**
 * The saved device contexts of a WMF picture (META_SAVEDC, META_RESTOREDC): each save pushes the
 * canvas state, a restore pops back to the context it names.
 */
public class StateStack extends BaseValue {
    public Graphics canvas;
    public int depth = 0;

    public StateStack(Graphics canvas) {
        this.canvas = canvas;
    }

    public void save() {
        canvas.save();
        depth += 1;
    }

    /**
     * Restores the saved context: a negative index counts back from the last save (-1 is the
     * last one), a positive one names the context by its number.
     */
    public void restore(int index) {
        int count = index < 0 ? -index : depth - index + 1;
        while (count > 0 && depth > 0) {
            canvas.restore();
            depth -= 1;
            count -= 1;
        }
    }
}
