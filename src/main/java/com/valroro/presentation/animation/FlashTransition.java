package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kFlashEffect.
 */
public class FlashTransition extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kFlashEffect;
    }
}
