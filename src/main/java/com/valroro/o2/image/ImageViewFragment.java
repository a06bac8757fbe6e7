/*
 * Decodes the file's stream into a bitmap in an AsyncTask and hands it to the zoomable view. The
 * progress bar shows meanwhile, and a toast appears if decoding fails. loadTask is shared between
 * starting, finishing and discarding a load, so at most one load runs at a time.
 */
package com.valroro.o2.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valroro.o2.api.O2File;
import com.valroro.o2.api.O2Log;
import com.valroro.o2.api.R;
import com.valroro.utils.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows an image file in a zoomable view: the file is read through O2File.onLoad off the main
 * thread, with the progress bar up until the bitmap is in.
 */
public class ImageViewFragment extends ImageFragment {
	private static final String TAG = "ImageViewFragment";
	private O2File file;
	private ZoomableImageView imageView;
	private View progressBar;
	private AsyncTask<Void, Void, Bitmap> loadTask;

	/** For the framework's restore; the file is given again through the activity's action. */
	public ImageViewFragment() {
	}

	public ImageViewFragment(O2File file) {
		this.file = file;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps file and loadTask when the activity is re-created, so a
		// running load carries on into the new view.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.o2__image_fragment, container, false);
		imageView = (ZoomableImageView) root.findViewById(R.id.o2__zoom_image_view);
		progressBar = root.findViewById(R.id.o2__progressBarImageView);
		loadImage();
		return root;
	}

	private void loadImage() {
		// A re-created view finds the task still set and returns here, so the image is not decoded
		// twice.
		if (file == null || loadTask != null)
			return;
		progressBar.setVisibility(View.VISIBLE);
		loadTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = file.onLoad();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException | OutOfMemoryError e) {
					O2Log.e(TAG, "cannot read image", e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Cleared first so a later loadImage may start again, even if the view is gone.
				loadTask = null;
				file.onFileLoaded(bitmap != null);
				// With the view destroyed, only the file gets the result; the bitmap is dropped.
				if (getView() == null)
					return;
				progressBar.setVisibility(View.GONE);
				if (bitmap != null)
					imageView.setBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
				else
					Toast.makeText(getActivity(), R.string.o2__cannot_display_image, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	@Override
	public void onFileDiscarded() {
		if (loadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so the discarded file is never told the
			// load finished.
			loadTask.cancel(true);
			loadTask = null;
		}
		file = null;
	}
}
