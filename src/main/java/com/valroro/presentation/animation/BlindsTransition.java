package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kBlindsEffect.
 */
public class BlindsTransition extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kBlindsEffect;
    }
}
