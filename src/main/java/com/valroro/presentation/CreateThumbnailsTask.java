/*
 * Renders slide thumbnails off the UI thread one at a time and hands each rendered view to the UI
 * thread to be captured. The volatile ready flag makes the background loop wait after each publish
 * until displayThumbnail has applied, released and cleared that view. Subclasses receive each
 * result through onThumbnailReady.
 */
package com.valroro.presentation;

import android.os.AsyncTask;
import android.util.Log;

import com.valroro.o2.formula.SlideMaster2;

public abstract class CreateThumbnailsTask extends AsyncTask<SlideThumbnail, ThumbnailResult, Void> {
  private final SlideMaster2 pageSize;
  private final float scale;

  private PresentationView presentationView;
  /**
   * Set false by the background loop before each publish and set true by the UI thread once the
   * view is released; volatile so each thread sees the other's writes.
   */
  private volatile boolean ready = true;

  public CreateThumbnailsTask(PresentationView presentationView, SlideMaster2 pageSize, float scale) {
    this.pageSize = pageSize;
    this.scale = scale;
    this.presentationView = presentationView;
  }

  @Override
  protected Void doInBackground(SlideThumbnail... pages) {
    return createThumbnails(pages);
  }

  protected Void createThumbnails(SlideThumbnail... pages) {
    for (int i = 0; i < pages.length && !isCancelled(); i++) {

      // Spins until the previous view has been applied or the task is cancelled, so only one
      // rendered view is in flight at a time.
      while (!ready && !isCancelled()) {}

      SlideThumbnail page = pages[i];

      // Do not recreate existing thumbnails
      if (!page.isThumbnailShown() && !isCancelled()) {
        SingleSlideView view = SlideThumbnail.createSlideView(presentationView, page.getScale(), pageSize);
        SlideThumbnail.renderPage(view, page.getPage());
        Log.d("CreateThumbnailsAsync", "+++++++++++++++++++++++++++ Created thumbnail: "+i+" ++++++++++++++++");
        // Cleared before publishProgress, not after, so the next iteration cannot start before the
        // UI thread has finished with this view.
        ready = false;
        publishProgress(new ThumbnailResult(view, page, page.getPage()));
      }
    }
    return null;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    // Starts ready, so the first page is rendered without waiting.
    ready = true;
  }

  @Override
  protected void onProgressUpdate(ThumbnailResult... values) {
    displayThumbnail(values);
  }

  protected void displayThumbnail(ThumbnailResult... results) {
    super.onProgressUpdate(results);

    // background rendering waits until this thumbnail has been applied
    ready = false;

    // Only the first result is read; each publishProgress call passes exactly one.
    ThumbnailResult result = results[0];

    result.applyThumbnail();

    // Runs before releaseView, so the subclass can still use the view.
    onThumbnailReady(result);

    result.view.releaseView();
    result.view.clearRotation();
    ready = true;
  }

  /**
   * Called when each new thumbnail is ready.
   * @param result the newly created thumbnail result
   */
  public abstract void onThumbnailReady(ThumbnailResult result);
}
