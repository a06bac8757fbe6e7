package com.valroro.o2.document;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.valroro.o2.api.IDataFragment;

/**
 * Menu, lifecycle, layout and data hooks that the host forwards to the view showing a document.
 */
public interface DocumentViewCallbacks extends ActionBar.OnMenuVisibilityListener {
	void handleActivityResult(int requestCode, int resultCode, Intent data);

	void prepareMenu(Menu menu);

	void inflateMenu(Menu menu, MenuInflater inflater);

	/**
	 * Gives the view its data fragment and the id of the document it shows.
	 */
	void attachDataFragment(IDataFragment dataFragment, String documentId);

	/** Called when the soft keyboard is shown, hidden or changes height. */
	void updateLayout(boolean keyboardVisible, int keyboardHeight);

	/** Returns true if the menu item was handled. */
	boolean onMenuItemSelected(MenuItem item);

	void onOrientationChanged(int newOrientation);

	boolean onCloseRequested();

	void onStart();

	void onPause();

	void onResume();

	void onDestroy();

	/** Returns true if the document has changed. */
	boolean isDirty();

	void onConfigurationChanged(Configuration newConfig);

	void setIsEditing(boolean isEditing);
}
