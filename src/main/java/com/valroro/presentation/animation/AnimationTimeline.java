package com.valroro.presentation.animation;

import android.view.View;

import com.valroro.notes.PlaceholderFrameView;
import com.valroro.notes.ShapeFrameView;
import com.valroro.notes.VisibilityView;
import com.valroro.o2.formula.PresentationTypes;

import java.util.ArrayList;
import java.util.List;

/* Plays through a list of animations based on their behavior */
public class AnimationTimeline implements AnimationListener {
    /**
     * position is the index of the next animation to start. currentIndex is the first started
     * animation that may still be active, so flushPending stops those in [currentIndex, position).
     */
    private int position;
    private int currentIndex;
    private boolean paused = false;
    private boolean pendingAdvance = false;
    private boolean pendingRewind = false;
    // Set by play(ani, true): each started group is followed by the next when it has ended, also
    // where the next would wait for a click.
    private boolean playingAll = false;
    private ArrayList<SequencedTransition> animations;
    private AnimationListener listener;

    // Remove the ids from a view's id list when showing, add them when hiding
    private void updateVisibleIds(boolean show, List<Integer> idList, VisibilityView group) {
        // When hiding with no existing list, the group takes idList itself, so later changes to
        // the group's list also change idList. Hiding skips ids already present.
        if (show) {
            if (group.visibleIds != null)
                group.visibleIds.removeAll(idList);
        } else {
            if (group.visibleIds != null) {
                for (int i : idList) {
                    if (!group.visibleIds.contains(i))
                        group.visibleIds.add(i);
                }
            } else
                group.visibleIds = idList;
        }
    }

    /**
     * Stops the running animations and plays up to the next click
     */
    private void advanceUntilClick() {
        flushPending();
        runUntilClick();
    }

    /**
     * Steps back and plays up to the next click
     */
    private void rewindOneStep() {
        flushPending();
        // Moves back two entries and replays from there; at position 0 or 1 it only replays from
        // the current position.
        if (position > 1) {
            position -= 2;
            currentIndex = position;
        }
        runUntilClick();
    }

    public AnimationTimeline setListener(AnimationListener l) {
        listener = l;
        // Setting the listener also replaces the list with an empty one, so call this before
        // addAnimation; a later call drops the added animations.
        animations = new ArrayList<SequencedTransition>();
        return this;
    }

    // Set view visibility based on the show behavior
    void applyVisibility(View view, boolean show, SequencedTransition ani) {
        // Non-reverse animations toggle the whole view. Reverse ones edit visibleIds for
        // indexStart..indexEnd on the view, or on the direct VisibilityView children of a
        // PlaceholderFrameView.
        if (!ani.reverse) {
            if (show)
                ani.setViewVisibility(view, View.VISIBLE);
            else
                ani.setViewVisibility(view, View.INVISIBLE);
        } else {
            List<Integer> idList = SequencedTransition.range(ani.indexStart, ani.indexEnd);
            if (view instanceof VisibilityView) {
                VisibilityView group = (VisibilityView) view;
                if (idList.size() > 0) {
                    updateVisibleIds(show, idList, group);
                }
            } else if (view instanceof PlaceholderFrameView) {
                PlaceholderFrameView parentView = (PlaceholderFrameView) view;
                for (int i = 0; i < parentView.getChildCount(); i++) {
                    if (parentView.getChildAt(i) instanceof VisibilityView) {
                        updateVisibleIds(show, idList, (VisibilityView) parentView.getChildAt(i));

                    }
                }
            }
        }
    }

    /**
     * Adds an animation to the timeline
     *
     * @param value animation to add
     */
    public void addAnimation(SequencedTransition value) {
        // This lets onAnimationEnded reach this timeline.
        value.host = this;
        // Initially hide the shapes of entrance animations
        if ((value.getFlags() & 0x40000000) != 0) {
            for (ShapeFrameView i : value.getAllViews()) {
                if (i != null)
                    applyVisibility(i, false, value);
            }
        }
        animations.add(value);
    }

    /**
     * Plays the next animation in the timeline
     */
    public void onAnimationEnded(SequencedTransition ani, boolean ended) {
        ani.active = false;
        // Acts only once ani.running is 0. All earlier entries have then ended, so currentIndex
        // can move up to position.
        if (ani.running == 0) {
            currentIndex = position;
            // If next animation starts after previous, keep running
            if (position < animations.size() && (playingAll || animations.get(position).timing == PresentationTypes.AnimationStartType.AST_AfterPrevious)) {
                runWithPrevious();
            }
        }
    }

    public boolean hasNext() {
        return position < animations.size();
    }

    /**
     * Pauses the timeline
     */
    public void pause() {
        paused = true;
    }

    /**
     * Resumes the timeline
     */
    public void resume() {
        paused = false;
        // When both were queued during a pause, the advance runs before the rewind.
        if (pendingAdvance) {
            pendingAdvance = false;
            advanceUntilClick();
        }
        if (pendingRewind) {
            pendingRewind = false;
            rewindOneStep();
        }
    }

    public void requestAdvance() {
        if (paused) {
            pendingAdvance = true;
        } else {
            pendingAdvance = false;
            advanceUntilClick();
        }
    }

    public boolean requestRewind() {
        boolean rewound = false;
        // Returns false and queues nothing when position is 0 or 1.
        if (position > 1) {
            rewound = true;
            if (paused) {
                pendingRewind = true;
            } else {
                pendingRewind = false;
                rewindOneStep();
            }
        }
        return rewound;
    }

    public void skipAll() {
        // Plays up to the next click, then only reveals the entrance shapes of the rest without
        // starting them.
        flushPending();
        runUntilClick();
        runAll();
    }

    public void runAll() {
        while (position < animations.size()) {
            SequencedTransition ani = animations.get(position++);
            if ((ani.getFlags() & 0x40000000) != 0) {
                for (ShapeFrameView i : ani.getAllViews()) {
                    applyVisibility(i, true, ani);
                }
            }
        }
    }

    /**
     * Stops the still active animations up to the current position
     */
    public void flushPending() {
        for (int i = currentIndex; i < position; i++) {
            SequencedTransition value = animations.get(i);
            if (value.active)
                value.stop();
        }
        currentIndex = position;
    }

    // Stop animations and clear the timeline
    public void reset() {
        if (animations.size() > 0) {
        }
        // Only animations still active hide their views; the others keep their visibility.
        for (int i = 0; i < animations.size(); i++) {
            SequencedTransition val = animations.get(i);
            if (val.active) {
                val.stop();
                for (ShapeFrameView j : val.getAllViews()) {
                    if (j != null)
                        j.setVisibility(View.INVISIBLE);
                }
            }
        }
        animations.clear();
        currentIndex = 0;
        position = 0;
        paused = false;
        pendingAdvance = false;
        pendingRewind = false;
        playingAll = false;
    }

    /**
     * Plays ani from its place in the timeline (it is added at the end when not there yet): the
     * running animations are stopped and ani starts with its WithPrevious followers. With playAll
     * the rest of the timeline follows, each group once the previous one has ended.
     */
    public void play(SequencedTransition ani, boolean playAll) {
        if (!animations.contains(ani))
            addAnimation(ani);
        flushPending();
        position = animations.indexOf(ani);
        currentIndex = position;
        playingAll = playAll;
        runWithPrevious();
    }

    public void runUntilClick() {
        while (position < animations.size()) {
            SequencedTransition ani = animations.get(position);
            // Entries before the first OnClick one start without waiting for each other. The
            // OnClick entry is started together with its WithPrevious followers.
            if (ani.timing == PresentationTypes.AnimationStartType.AST_OnClick) {
                runWithPrevious();
                break;
            }

            if ((ani.getFlags() & 0x40000000) != 0) {
                for (View i : ani.getAllViews()) {
                    applyVisibility(i, true, ani);
                }
            }

            ani.start();

            position++;
            currentIndex = position;
        }
    }

    public void runWithPrevious() {
        while (position < animations.size()) {
            SequencedTransition ani = animations.get(position++);
            // Show the appropriate elements
            if ((ani.getFlags() & 0x40000000) != 0) {
                for (ShapeFrameView i : ani.getAllViews()) {
                    if (i != null) {
                        applyVisibility(i, true, ani);
                    }
                }
            }

            ani.start();
            // Stops before the next entry unless it starts WithPrevious; AfterPrevious entries are
            // started later from onAnimationEnded.
            if (position < animations.size() && animations.get(position).timing != PresentationTypes.AnimationStartType.AST_WithPrevious)
                break;
        }
    }

    public void advance() {
        advanceIfNotClick();
    }

    /**
     * Called once the slide is laid out in play mode: starts the animations that run without a
     * click.
     */
    public void prepare() {
        advanceIfNotClick();
    }

    public void advanceIfNotClick() {
        if (position < animations.size()) {
            if (animations.get(position).timing != PresentationTypes.AnimationStartType.AST_OnClick)
                runWithPrevious();
        }
    }
}
