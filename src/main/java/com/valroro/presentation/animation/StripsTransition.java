package com.valroro.presentation.animation;

import com.valroro.presentation.effects.TransitionEffect;

/**
 * Strips: drawn like Random Bars on an overlay over the shape, with the strips GL effect.
 */
public class StripsTransition extends RandomBarsTransition {

    @Override
    public TransitionEffect.EffectType getEffectType() {
        return TransitionEffect.EffectType.kStripsEffect;
    }
}
