/*
 * Turns flings and single taps on a slide into navigation events posted on the shared event bus.
 */
package com.valroro.presentation;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valroro.eventbus.EventBus;
import com.valroro.o2.sheet.event.SlideNavigationEvent;

public class SlideGestureListener extends GestureDetector.SimpleOnGestureListener {
  protected EventBus eventBus = EventBus.getInstance();

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    super.onFling(e1, e2, velocityX, velocityY);
    Log.d("SlideOnGestureDetectorListener", "onFling velocityX: " + velocityX + " velocityY: " + velocityY);

    // velocityX > 0, it's a fling from left to right
    SlideNavigationEvent event = velocityX > 0 ? SlideNavigationEvent.PREVIOUS : SlideNavigationEvent.NEXT;

    eventBus.post(event);

    // Returning true marks the fling as handled.
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    super.onSingleTapUp(e);
    Log.d("SlideOnGestureDetectorListener", "onSingleTapUp");
    // A single tap always moves forward, never back.
    eventBus.post(SlideNavigationEvent.NEXT);
    return true;
  }
}
