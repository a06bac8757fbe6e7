/*
 * Turns a pinch-in gesture into a zoom-out request, either during the gesture or when it ends.
 */
package com.valroro.presentation;

import android.util.Log;
import android.view.ScaleGestureDetector;

import com.valroro.o2.sheet.event.SlideNavigationEvent;

public class SlideScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
  private float startScale;
  private float endScale;

  @Override
  public boolean onScale(ScaleGestureDetector detector) {
    Log.d("SlideOnScaleDetectorListener", "onScale detector: " + detector);
    // A factor under 0.9, e.g. 0.85, zooms out at once; returning false leaves the detector
    // measuring from the last accepted event, so slow pinches add up.
    if (detector.getScaleFactor() < 0.9) {
      SlideNavigationEvent.zoomOut();
      return true;
    }

    return false;
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector) {
    startScale = detector.getScaleFactor();
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector) {
    endScale = detector.getScaleFactor();
    // Zooms out when the factor at the end is smaller than at the start.
    if (startScale > endScale) {
      SlideNavigationEvent.zoomOut();
    }
  }
}
