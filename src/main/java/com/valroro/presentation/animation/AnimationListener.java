package com.valroro.presentation.animation;

/**
 * Told when a shape animation (SequencedTransition) or a slide transition (ViewAnimation) has
 * ended; AnimationTimeline uses it to start the animations that follow (AfterPrevious).
 */
public interface AnimationListener {
    default void onAnimationEnded(SequencedTransition animation, boolean ended) {
    }

    default void onFinished(ViewAnimation animation, boolean isEndOfAnimation) {
    }
}
