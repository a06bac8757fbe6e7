package com.valroro.presentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valroro.o2.api.R;

/**
 * The slideshow's laser pointer, an overlay over the slides (o2__laser_pointer). PresentationScrollView
 * passes it every touch while a slideshow plays: a long press shows the pointer at the finger, it
 * follows the finger and goes when the finger lifts or the slide changes.
 */
public class LaserPointerView extends View
{
    private final Drawable laser;
    private final GestureDetector detector;
    private final int[] location = new int[2];
    private float pointerX;
    private float pointerY;

    public LaserPointerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        laser = context.getResources().getDrawable(R.drawable.o2__laser);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e)
            {
                moveTo(e);
                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide()
    {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        detector.onTouchEvent(event);
        if (getVisibility() == View.VISIBLE)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_MOVE:
                    moveTo(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    hide();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /** The event comes from another view, so its screen position is used. */
    private void moveTo(MotionEvent event)
    {
        getLocationOnScreen(location);
        pointerX = event.getRawX() - location[0];
        pointerY = event.getRawY() - location[1];
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int halfWidth = laser.getIntrinsicWidth() / 2;
        int halfHeight = laser.getIntrinsicHeight() / 2;
        laser.setBounds((int) pointerX - halfWidth, (int) pointerY - halfHeight,
            (int) pointerX + halfWidth, (int) pointerY + halfHeight);
        laser.draw(canvas);
    }
}
