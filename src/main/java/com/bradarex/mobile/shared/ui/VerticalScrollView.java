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

                    // ACTION_UP and ACTION_CANCEL clear the flag.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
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
        // A new gesture starts unheld; the handle's listener sets the flag again if it is touched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touching = false;
        }
        // While the handle is held, the gesture is left to the children instead of scrolling.
        if (touching) {
            return false;    // no scrolling
        }
        return super.onInterceptTouchEvent(event);    // this does the default/regular behavior
    }
}
