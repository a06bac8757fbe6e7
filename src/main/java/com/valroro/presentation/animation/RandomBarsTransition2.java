package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kRandomBarsEffect.
 */
public class RandomBarsTransition2 extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kRandomBarsEffect;
    }
}
