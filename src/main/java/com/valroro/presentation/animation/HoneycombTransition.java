package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect.EffectType;

/**
 * Slide transition drawn by the GL effect kHoneycombEffect.
 */
public class HoneycombTransition extends BaseEffect {

    @Override
    public EffectType getEffectType() {
        return EffectType.kHoneycombEffect;
    }
}
