package com.valroro.o2.formula;

import com.valroro.text.BaseValue;

/**
 * How an effect iterates over its target's text (a PPTX p:iterate): by element or letter,
 * backwards or not, and the interval between the parts, either an absolute time in milliseconds
 * (-1 for indefinite) or a fraction of the effect's duration.
 */
public class IterationSpec extends BaseValue
{
    public boolean backwards;
    /** Whether interval (absolute) or fraction (relative) gives the spacing. */
    public boolean absolute;
    public int interval;
    public double fraction;
    public PresentationTypes.AnimationIterateType type;

    public IterationSpec(boolean backwards, boolean absolute, int interval, double fraction,
            PresentationTypes.AnimationIterateType type)
    {
        this.backwards = backwards;
        this.absolute = absolute;
        this.interval = interval;
        this.fraction = fraction;
        this.type = type;
    }
}
