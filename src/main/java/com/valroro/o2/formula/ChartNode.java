package com.valroro.o2.formula;

/**
 * Base of the behaviours that switch a property of the target on or off.
 */
public class ChartNode extends AnimationBase
{
    public ChartNode(AnimationEffect effect)
    {
        super(effect);
    }
}
