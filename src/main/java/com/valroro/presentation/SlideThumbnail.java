/*
 * Holds one slide's thumbnail state. The static helpers build an off-screen SingleSlideView sized
 * from the page and render a page into it; updateThumbnail then captures that view to a bitmap,
 * scaled to the ImageView when sizes differ, and showThumbnail puts it on screen. The listener is
 * told after each capture attempt, a failed render, or a hidden change.
 */
package com.valroro.presentation;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valroro.iphone.ListItem;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.formula.ShapeGroup4;
import com.valroro.o2.formula.SlideMaster2;
import com.valroro.utils.BitmapUtils;

public class SlideThumbnail implements ListItem {
  private final ShapeGroup4 page;
  private final float scale;
  public Bitmap thumbnail;
  /**
   * Starts from the page's suppressed flag.
   */
  boolean hidden;
  private Bitmap fullBitmap;
  private boolean pending;
  private ImageView imageView;
  private ProgressBar progressBar;
  /**
   * Set by showThumbnail and cleared by setPending(true); rendering is skipped while it is true.
   */
  private boolean thumbnailShown;
  final SlideObjectListener listener;

  public SlideThumbnail(ShapeGroup4 page, float scale, SlideObjectListener listener) {
    hidden = page.suppressed;
    thumbnail = null;
    pending = false;
    thumbnailShown = false;
    this.page = page;
    this.listener = listener;
    this.scale = scale;
  }

  /**
   * scale is the target width in pixels and the height follows the page aspect, e.g. scale 200 on
   * a 1000 by 750 page gives 200 by 150 and 0.2 pixels per logical unit.
   */
  public static SingleSlideView createSlideView(PresentationView parentView, float scale, SlideMaster2 pageSet) {
    BitmapUtils.prepareMemory(2);
    SingleSlideView slideView = new SingleSlideView(parentView.getContext(), null);
    slideView.setPlayMode(true);
    float tHeight = (float)(scale * pageSet.height / pageSet.width);
    slideView.setPixelsPerLogicalUnit_((float)(scale / pageSet.width));
    // Bounds are set directly because the view is never attached to a window.
    slideView.layout(0, 0, (int)scale, (int)tHeight);
    slideView.offsetX = (float)pageSet.width;
    slideView.setViewDelegate(parentView);
    slideView.presentationView = parentView;

    return slideView;
  }

  public static void renderPage(final SingleSlideView view, ShapeGroup4 page) {
    renderPageChecked(view, page);
  }

  /**
   * Layout is deferred while the page is set, then run once; the finally block lifts the deferral
   * even on failure, and any exception is logged and reported as false.
   */
  private static boolean renderPageChecked(final SingleSlideView view, ShapeGroup4 page) {
    try {
      view.setLayoutDeferred(true);
      view.setPageAndUpdate(page);
      view.updateLayout();
      return true;
    } catch (Exception e) {
      O2Log.e("CreateThumbnail", "Create thumbnail failed");
      O2Log.caughtException(e);
      return false;
    } finally {
      view.setLayoutDeferred(false);
    }
  }

  public static void renderThumbnail(SingleSlideView view, SlideThumbnail thumbnail) {
    if (!thumbnail.isThumbnailShown()) {
      if (renderPageChecked(view, thumbnail.getPage())) {
        thumbnail.updateThumbnail(view);
      } else {
        // A failed render still notifies the listener, without a bitmap.
        thumbnail.notifyListener();
      }
    }
  }

  public void setImageView(ImageView imageView) {
    this.imageView = imageView;
  }

  public void setProgressBar(ProgressBar progressBar) {
    this.progressBar = progressBar;
  }

  public void updateThumbnail(final SingleSlideView view) {
    // Capture is skipped when scale is not positive or the view has no height, which gives a ratio
    // of zero or NaN; the listener is still told.
    float scaleRatio = (float)view.getHeight() / (float) view.getWidth();
    if (scale > 0 && scaleRatio > 0) {
      // During a layout pass the capture waits for the next layout change; the listener removes
      // itself first so it retries only once.
      if (view.isInLayout()) {
        Log.d("SlideObject", "   ***************   updateThumbnailImageFromView has been delayed till the slideView layout is finished");
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
          @Override
          public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            v.removeOnLayoutChangeListener(this);
            SlideThumbnail.this.updateThumbnail((SingleSlideView)v);
          }
        });
      } else {
        fullBitmap = view.renderTo(BitmapUtils.obtainBitmap(fullBitmap, view.getWidth(), view.getHeight()));
        Log.d("SlideObject", "updateThumbnailImageFromView thumbnail length before being down scaled: " + fullBitmap.getByteCount());

        if (imageView != null && (imageView.getWidth() != view.getWidth() || imageView.getHeight() != view.getHeight())) {
          thumbnail = BitmapUtils.scaleBitmap(fullBitmap, imageView.getWidth(), imageView.getHeight());
          // When scaleBitmap returns the same object, a copy is taken so that recycling fullBitmap
          // below cannot free the thumbnail.
          if (thumbnail != fullBitmap) {
            Log.d("SlideObject", "updateThumbnailImageFromView thumbnail length after being down scaled: " + thumbnail.getByteCount());
          } else {
            thumbnail = fullBitmap.copy(fullBitmap.getConfig(), false);
            Log.d("SlideObject", "updateThumbnailImageFromView scaled bitmap is full bitmap");
          }
        } else {
          // Copied for the same reason, since fullBitmap is recycled next.
          thumbnail = fullBitmap.copy(fullBitmap.getConfig(), false);
          Log.d("SlideObject", "updateThumbnailImageFromView unscaled bitmap");
        }

        // Now we no longer need the full bitmap
        BitmapUtils.recycleBitmap(fullBitmap);
      }
    }
    // Also runs when the capture was deferred, so the listener is told now and again after the
    // retry.
    notifyListener();
  }

  public void setPending(boolean pending) {
    this.pending = pending;
    if (pending) {
      // A pending slide needs a new render, so it no longer counts as shown.
      thumbnailShown = false;
    }
  }

  @Override
  public boolean isValid() {
    return true;
  }

  public void setHidden(boolean hidden) {
    Log.d("SlideObject", "SetHidden: " + hidden);
    this.hidden = hidden;
    notifyListener();
  }

  public boolean hasBitmap() {
    return thumbnail != null;
  }

  public boolean isThumbnailShown() {
    return thumbnailShown;
  }

  public boolean isHidden() {
    Log.d("SlideObject", "GetHidden: " + hidden);
    return hidden;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  /**
   * Expects imageView to be set whenever a bitmap exists; after handing the bitmap over, the
   * reference is dropped so hasBitmap returns false.
   */
  public void showThumbnail() {
    if (thumbnail != null) {
      if (progressBar != null && progressBar.getParent() != null) {
        ((ViewGroup)progressBar.getParent()).removeView(progressBar);
      }
      imageView.setImageBitmap(thumbnail);
      thumbnailShown = true;
      thumbnail = null;
    }
  }

  void notifyListener() {
    if (listener != null) {
      listener.slideObjectUpdated(this);
    }
  }

  public ShapeGroup4 getPage() {
    return page;
  }

  public float getScale() {
    return scale;
  }

  /** Told when a thumbnail has finished updating (the list and the insert-slide cells). */
  public interface SlideObjectListener {
    void slideObjectUpdated(SlideThumbnail so);
  }
}
