/*
 * Supplies the Ferris wheel effect type and a flag mask of 5 to the shared BaseEffect behavior.
 */
package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

public class FerrisWheelEffect extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kFerrisWheelEffect;
    }

    @Override
    public int getFlagMask() {
        return 5;
    }
}
