package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * A colour of a differential (dxf) or table style: kind 0 auto, 1 rgb, 2 theme with tint, 3
 * indexed palette. Only the member of the kind is meaningful; rgb defaults to 0xFFFFFF00 in the
 * stops EnumMapper builds.
 */
class StyleColor extends BaseValue
{
    protected int kind;
    protected boolean auto;
    protected int indexed;
    protected int rgb;
    protected int theme;
    protected double tint;

    public StyleColor(int kind, boolean auto, int indexed, int rgb, int theme, double tint)
    {
        this.kind = kind;
        this.auto = auto;
        this.indexed = indexed;
        this.rgb = rgb;
        this.theme = theme;
        this.tint = tint;
    }

    public int getKind()
    {
        return kind;
    }

    public boolean isAuto()
    {
        return auto;
    }

    public int getIndexed()
    {
        return indexed;
    }

    public int getRgb()
    {
        return rgb;
    }

    public int getTheme()
    {
        return theme;
    }

    public double getTint()
    {
        return tint;
    }
}
