package com.bradarex.mobile.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * {@link ScrollView} that does not intercept touch events while a given view handle is touched.
 */
public class VerticalScrollView extends ScrollView {

    /**
     * Set by the handle's touch listener and read in onInterceptTouchEvent.
     */
    boolean touching = false;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollableViewHandle(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        break;

                    // Only ACTION_UP clears the flag.
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        break;
                }

                // don't consume the event, everything else might want to see it.
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While the handle is held, the gesture is left to the children instead of scrolling.
        if (touching) {
            return false;    // no scrolling
        }
        return super.onInterceptTouchEvent(event);    // this does the default/regular behavior
    }
}
