package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kShredEffect.
 */
public class ShredTransition extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kShredEffect;
    }
}
