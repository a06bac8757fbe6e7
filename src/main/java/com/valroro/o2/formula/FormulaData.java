/*
 * Holds a fill as a pattern type with foreground and background colours, or as a gradient, and
 * each of them is null until it is set. The setters store the objects they are given without
 * copying them. The copy method duplicates both colours, so a copy's colours can change without
 * touching the original, while the gradient is left as super.copy gives it.
 */
package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * The fill part of a FormulaBundle: a pattern with foreground and background colours, or a
 * gradient.
 */
class FormulaData extends BaseValue
{
    protected ValueTypes.FillPattern patternType = null;
    protected StyleColor fgColor = null;
    protected StyleColor bgColor = null;
    protected NumericValue gradient = null;

    public ValueTypes.FillPattern getPatternType()
    {
        return patternType;
    }

    public void setPatternType(ValueTypes.FillPattern value)
    {
        this.patternType = value;
    }

    public StyleColor getFgColorStop()
    {
        return fgColor;
    }

    /**
     * Stores the given colour object itself, and a later copy gets its own duplicate.
     */
    public void setFgColorStop(StyleColor value)
    {
        this.fgColor = value;
    }

    public StyleColor getBgColorStop()
    {
        return bgColor;
    }

    public void setBgColorStop(StyleColor value)
    {
        this.bgColor = value;
    }

    public NumericValue getGradient()
    {
        return gradient;
    }

    public void setGradient(NumericValue value)
    {
        this.gradient = value;
    }

    /** The copy owns its own colours. */
    @Override
    public BaseValue copy()
    {
        FormulaData c = (FormulaData) super.copy();
        // A null colour stays null in the copy instead of being copied.
        c.fgColor = fgColor != null ? (StyleColor) fgColor.copy() : null;
        c.bgColor = bgColor != null ? (StyleColor) bgColor.copy() : null;
        return c;
    }
}
