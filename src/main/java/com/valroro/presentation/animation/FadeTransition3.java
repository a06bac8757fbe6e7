package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kFadeEffect.
 */
public class FadeTransition3 extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kFadeEffect;
    }
}
