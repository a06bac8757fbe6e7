package com.valroro.o2.image;

import android.app.Fragment;

/**
 * Base of the fragments O2Activity shows for image files in place of a document view.
 */
public abstract class ImageFragment extends Fragment {

	/**
	 * Called by the activity on back; returns true when the fragment handled it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Called when the open file is discarded, so the fragment drops what it shows.
	 */
	public void onFileDiscarded() {
	}
}
