package com.valroro.wordprocessor;

import com.valroro.o2.formula.AnimationTypes;

/**
 * Character formatting carried by a ViewState. Each field counts only when its bit in flags is set:
 * 1 spacing, 2 italic, 4 underline, 8 highlight, 16 font name, 32 fill, 64 strike.
 */
public class TextState {
    public int flags = 0;
    public int spacing = 0;
    public boolean italic = false;
    public AnimationTypes.UnderlineStyle underline = AnimationTypes.UnderlineStyle._dus_none;
    public int highlight = 0;
    public String fontName = null;
    public int fill = 0;
    public AnimationTypes.LineStyle strike = AnimationTypes.LineStyle._dss_none;

    public void copyFrom(TextState src) {
        flags = src.flags;
        spacing = src.spacing;
        italic = src.italic;
        underline = src.underline;
        highlight = src.highlight;
        fontName = src.fontName;
        fill = src.fill;
        strike = src.strike;
    }
}
