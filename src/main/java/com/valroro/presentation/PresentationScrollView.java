/*
 * Hosts a single SingleSlideView during play and routes touches to it. Unless the slide is in its
 * special style, each touch is first offered to the slide, with coordinates shifted by the slide's
 * position and the scroll offset. In the special style, touches drive the laser pointer, and the
 * tap and pinch detectors get them only while the pointer is hidden. Between registerEvents and
 * unregisterEvents, play, stop and navigation actions from the bus toggle child clipping and hide
 * the laser pointer. The laser pointer is found from the root view on attach, so touches and
 * events rely on attachment having happened.
 */
package com.valroro.presentation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valroro.eventbus.BusListener;
import com.valroro.eventbus.Event;
import com.valroro.eventbus.EventBus;
import com.valroro.iphone.FullScrollView;
import com.valroro.iphone.OffsetPoint;
import com.valroro.o2.api.R;
import com.valroro.o2.sheetevent.PresentationEvent;
import com.valroro.o2.sheetevent.PresentationEvent.PresentationAction;
import com.valroro.utils.ViewLayoutUtils;

/**
 * A PresentationScrollView is a simple form of a ViewGroup. It wraps only a single slide view
 * in play mode. It supports event handling for panning and zooming gestures.
 */
public class PresentationScrollView extends FullScrollView implements BusListener
{
    private GestureDetector gestureDetector;
    private ScaleGestureDetector slideScaleDetector;
    private LaserPointerView laserPointer;
    protected EventBus eventBus = EventBus.getInstance();

    public PresentationScrollView(Context context)
    {
        super(context);

        initGestures();
    }

    public PresentationScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initGestures();
    }

    public PresentationScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initGestures();
    }

    private void initGestures()
    {
        // Clipping starts off, and only a PLAY event turns it on.
        setClipChildren(false);
        // The detectors are built with the application context rather than the view's own context.
        Context context = getContext().getApplicationContext();
        gestureDetector = new GestureDetector(context, new SlideGestureListener());
        slideScaleDetector = new ScaleGestureDetector(context, new SlideScaleListener());
    }

    @Override
    public void onEvent(Event<?> event)
    {
        if (event instanceof PresentationEvent)
        {
            handleSlideEvent((PresentationEvent)event);
        }
    }

    /**
     * Updates child clipping and hides the laser pointer in response to a presentation event.
     * 
     * @param pe the presentation event
     */
    public void handleSlideEvent(PresentationEvent pe)
    {
        // laserPointer is assigned in onAttachedToWindow, so these events must arrive after
        // attachment. Every navigation action hides the pointer.
        switch (pe.getAction())
        {
            case PLAY:
                setClipChildren(true);
                break;
            case STOP:
                setClipChildren(false);
                laserPointer.hide();
                break;
            case MOVE_BACK:
            case MOVE_FORWARD:
            case GO_TO_END:
            case GO_TO_START:
                laserPointer.hide();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean shouldHandleTouch(MotionEvent event)
    {
        // The base scroll view is told to handle only gestures with two or more pointers.
        // Single-finger touches are left to the slide.
        return event.getPointerCount() > 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        final boolean intercept;
        // The first child must be a SingleSlideView. Any other child fails the cast, and an empty
        // container fails on the null.
        final SingleSlideView child0 = (SingleSlideView)getChildAt(0);

        if (!child0.isSpecialStyle())
        {
            // create a motion event and offset it by the sssv's relative position
            // within the scroll view + the scroll offset
            final MotionEvent ev0 = MotionEvent.obtain(event);
            final OffsetPoint op = ViewLayoutUtils.getRelativePosition(this, child0);
            ev0.offsetLocation(op.x + getScrollX(), op.y + getScrollY());

            intercept = child0.dispatchTouchEvent(ev0);

            ev0.recycle();
        }
        else
        {
            intercept = false;
        }

        // If the slide consumes the copy, super never sees the event, so the scroll view does not
        // pan for that touch.
        return intercept || super.dispatchTouchEvent(event);
    }

    @Override
    public void getHitRect(Rect outRect)
    {
        super.getHitRect(outRect);
    }

    public void registerEvents()
    {
        // Only these six actions are delivered, and onEvent further ignores anything that is not a
        // PresentationEvent.
        eventBus.register(this, PresentationEvent.class, PresentationAction.PLAY,
            PresentationAction.STOP, PresentationAction.MOVE_FORWARD,
            PresentationAction.MOVE_BACK, PresentationAction.GO_TO_END,
            PresentationAction.GO_TO_START);
    }

    public void unregisterEvents()
    {
        eventBus.unregister(this);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        laserPointer = (LaserPointerView)getRootView().findViewById(R.id.o2__laser_pointer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int count = getChildCount();

        for (int i = 0; i < count; ++i)
        {
            final View view = getChildAt(i);

            if (view.getVisibility() == View.GONE)
            {
                continue;
            }

            // Each visible child is laid out again at its current bounds, so its position and size
            // come from elsewhere rather than from this container. GONE children are skipped.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);

        // zoomCallback is inherited and may be null, in which case scroll changes are not
        // forwarded.
        if (zoomCallback != null)
        {
            zoomCallback.onContentScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final SingleSlideView child0 = (SingleSlideView)getChildAt(0);
        boolean processed = false;

        if (child0.isSpecialStyle())
        {
            // The laser pointer sees every touch first. The detectors are fed only while it is not
            // visible.
            laserPointer.onTouchEvent(event);

            if (laserPointer.getVisibility() != View.VISIBLE)
            {
                gestureDetector.onTouchEvent(event);
                slideScaleDetector.onTouchEvent(event);
            }

            // In the special style, every touch counts as consumed, whether or not any detector
            // reacted.
            processed = true;
        }

        return processed || super.onTouchEvent(event);
    }

}
