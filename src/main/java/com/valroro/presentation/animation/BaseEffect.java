package com.valroro.presentation.animation;

import com.valroro.presentation.effects.GLViewRenderer;
import com.valroro.presentation.effects.TransitionEffect;

/**
 * Slide transition drawn by the GL effect of getEffectType on the slide view's transition
 * TextureView, from the before bitmap to the after bitmap. The renderer calls
 * didFinishPresentation when the effect is done.
 */
public abstract class BaseEffect extends TextureTransition {
    private GLViewRenderer renderer;

    public abstract TransitionEffect.EffectType getEffectType();

    @Override
    public void start() {
        super.start();
        TransitionEffect effect = TransitionEffect.createEffect(getEffectType());
        effect.setBitmaps(fromBitmap, toBitmap);
        effect.configure(getDuration(), getFlags());
        renderer = new GLViewRenderer(slideView.getContext(), textureView, effect, this, frame, slideView);
        renderer.start();
    }

    /** Told by the renderer thread once the effect has run; the listener then ends the transition. */
    public void didFinishPresentation(BaseEffect effect, boolean finished) {
        renderer = null;
        if (listener != null)
            listener.onFinished(effect, finished);
    }
}
