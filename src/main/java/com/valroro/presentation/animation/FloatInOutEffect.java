package com.valroro.presentation.animation;

/**
 * Float In / Float Out: as Float, but down when the direction bits give the top (0x02), up
 * otherwise.
 */
public class FloatInOutEffect extends FloatEffect {

    @Override
    protected float getDriftSign() {
        return (getFlags() & 0x02) != 0 ? 1 : -1;
    }
}
