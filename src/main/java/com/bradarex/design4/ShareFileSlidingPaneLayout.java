package com.bradarex.design4;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bradarex.mvvm.drawer.DrawerPresenter;

/**
 * Sliding pane that only intercepts touch events while the drawer's loading
 * state allows it; otherwise touches go straight to the children.
 */
public class ShareFileSlidingPaneLayout extends SlidingPaneLayout {

    public ShareFileSlidingPaneLayout(Context context) {
        super(context);
    }

    public ShareFileSlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareFileSlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new DrawerPresenter on every touch event and reads only its loading state.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DrawerPresenter dp = new DrawerPresenter();

        // The pane may intercept (and so slide) only while loading is pending or true; otherwise
        // returning false leaves every touch to the children.
        if (dp.loading.isPending() || dp.loading.get()) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }
}
