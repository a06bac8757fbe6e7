package com.valroro.presentation.animation;

import android.view.View;

import com.valroro.notes.ShapeFrameView;
import com.valroro.o2.formula.PresentationTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an AnimationTimeline: the shapes it animates, its flags and start timing.
 * running counts the shapes still animating; when it drops to 0 the host is told.
 */
public abstract class SequencedTransition {
    public AnimationListener host;
    public boolean active;
    public int running;
    public PresentationTypes.AnimationStartType timing;
    public boolean reverse;
    public int indexStart;
    public int indexEnd;
    protected int requestedFlags;
    protected ArrayList<ShapeFrameView> users = new ArrayList<ShapeFrameView>();
    protected ArrayList<ShapeFrameView> partners;

    /** The ids from start to end, both included. */
    public static List<Integer> range(int start, int end) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = start; i <= end; i++)
            ids.add(i);
        return ids;
    }

    public int getFlagMask() {
        return 0xffffffff;
    }

    public int getExtraFlags() {
        return 0;
    }

    public int getFlags() {
        return (requestedFlags & getFlagMask()) | getExtraFlags();
    }

    public ArrayList<ShapeFrameView> getAllViews() {
        return users;
    }

    public void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    public abstract void start();

    public abstract void stop();

    /** Called as each shape finishes; the last one ends the entry (told to the host unless stopped). */
    protected void viewEnded(boolean ended) {
        if (running > 0)
            running--;
        if (running == 0 && active) {
            active = false;
            if (host != null)
                host.onAnimationEnded(this, ended);
        }
    }
}
