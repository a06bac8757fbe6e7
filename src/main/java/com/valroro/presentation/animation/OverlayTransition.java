package com.valroro.presentation.animation;

import android.graphics.Bitmap;
import android.view.TextureView;

import com.valroro.presentation.effects.AnimationRenderer;
import com.valroro.presentation.effects.TransitionEffect;

/**
 * Shape effect drawn by a GL effect on a TextureView laid over the shape: subclasses put the
 * overlay in place and call initialize with the bitmaps behind and of the shape; the renderer
 * calls onRendererFinished when it is done.
 */
public class OverlayTransition extends EffectAnimation {

    public TransitionEffect.EffectType getEffectType() {
        return TransitionEffect.EffectType.kRandomBarsAnimationEffect;
    }

    public int getCount() {
        return repeatCount;
    }

    /**
     * Starts the effect's renderer on the overlay after the delay (ms); flags give the effect's
     * pattern.
     */
    protected void initialize(TextureView textureView, OverlayTransition owner, Bitmap from, Bitmap to, int flags,
                              float delay, float duration, int count) {
        TransitionEffect effect = TransitionEffect.createEffect(getEffectType());
        effect.setBitmaps(from, to);
        effect.configure(duration, flags);
        final AnimationRenderer renderer = new AnimationRenderer(textureView.getContext(), textureView, effect, owner);
        textureView.postDelayed(new Runnable() {
            @Override
            public void run() {
                renderer.start();
            }
        }, (long) delay);
    }

    /** The overlay's renderer has drawn its last frame. */
    public void onRendererFinished(TextureView textureView) {
    }
}
