/*
 * Carries a rendered view with its slide and page from the background task to the UI thread, where
 * applyThumbnail captures the view into the slide's bitmap.
 */
package com.valroro.presentation;

import com.valroro.o2.formula.ShapeGroup4;

class ThumbnailResult {
  final ShapeGroup4 page;
  final SingleSlideView view;
  final SlideThumbnail slide;

  public ThumbnailResult(SingleSlideView view, SlideThumbnail slide, ShapeGroup4 page) {
    this.view = view;
    this.slide = slide;
    this.page = page;
  }

  public void applyThumbnail() {
    slide.updateThumbnail(view);
  }
}
