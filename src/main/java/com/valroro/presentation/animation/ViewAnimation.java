/*
 * A Transition tied to a PresentationView: attaching a view starts it, and rewinding only stops
 * it.
 */
package com.valroro.presentation.animation;

import com.valroro.presentation.PresentationView;

public class ViewAnimation extends Transition {
    protected PresentationView view;

    public void attachView(PresentationView value) {
        view=value;
        start();
    }

    public void rewind() {
        stop();
    }
}
