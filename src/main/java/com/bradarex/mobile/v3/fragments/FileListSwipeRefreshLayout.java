/*
 * Swipe-to-refresh layout that records whether it is attached to a window and intercepts touches
 * while it is not.
 */
package com.bradarex.mobile.v3.fragments;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FileListSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Set by the attach and detach callbacks. It is false from construction until the first
     * attach.
     */
    private boolean attached;

    public FileListSwipeRefreshLayout(Context context) {
        super(context);
    }

    public FileListSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While detached this returns true, so the layout claims the gesture and child views get
        // none of it. Once attached, it defers to the normal swipe detection.
        return !attached || super.onInterceptTouchEvent(ev);
    }
}
