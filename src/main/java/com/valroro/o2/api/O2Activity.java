/*
 * Hosts the viewer or editor for one O2File and hands that file over through a static map keyed by
 * the file's id. startActivity registers the file under its id and puts the id and action into the
 * intent; onCreateInner looks the file up, removes the map entry and calls performAction.
 * performAction attaches an ImageViewFragment for image files, or otherwise a DataFragment that
 * receives the action. Office fragments arrive through onStartEditing, which commits them at once
 * or holds them in pendingOfficeFragment until onResume, as tracked by isPaused.
 */
package com.valroro.o2.api;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.valroro.datetime.ColorSettings;
import com.valroro.o2.image.ImageFragment;
import com.valroro.o2.image.ImageViewFragment;
import com.valroro.o2.document.DataFragment;

import java.util.HashMap;
import java.util.Map;

public class O2Activity extends Activity {
	private static final String TAG = "O2Activity";

	private static final boolean DEBUG = true;

	public static final String EXTRA_ACTION = "com.valroro.o2.api.intent.ACTION";

	public final static String DATA_FRAGMENT_TAG = "DataFragment";

	public final static String IMAGE_FRAGMENT_TAG = "ImageFragment";

	public final static String OFFICE_FRAGMENT_TAG = "OfficeFragment";

	/**
	 * Maps file id to O2File and is created lazily by setFileForId. Only the id string travels in
	 * the intent extras, so the file object itself is passed through this map.
	 */
	private static Map<String, O2File> fileHolder = null;

	/**
	 * Specifies the editing has been aborted and the activity should be
	 * immediately removed.
	 */
	public static final int FINISH_DISCARD = -1;

	/**
	 * Specifies the editing has concluded and the document should be kept in
	 * the 'clean' state.
	 */
	public static final int FINISH_CLEAN = 0;

	/**
	 * Specifies the editing has concluded and the document has been saved and
	 * is now in a 'clean' state.
	 */
	public static final int FINISH_SAVED = 1;

	/**
	 * Specifies the editing has concluded and the document has been saved to a
	 * new file.
	 */
	public static final int FINISH_SAVE_AS = 2;

	private static final String DATA_FRAGMENT_CLASS = "com.valroro.o2.document.DataFragment";

	public static String getApiVersion() {
		return "6.16-18-9dddc5762";
	}

	public static String getEngineVersion() {
		return ColorSettings.getVersion().toString();
	}

	/**
	 * Returns null both when no file has been registered yet and when the id is absent.
	 */
	public static O2File getFileForId(String id) {
		return fileHolder != null ? fileHolder.get(id) : null;
	}

	/**
	 * A null file removes the entry for id, which is how onCreateInner consumes a file after
	 * picking it up.
	 */
	public static synchronized void setFileForId(String id, O2File file) {
		if (fileHolder == null) {
			fileHolder = new HashMap<String, O2File>();
		}

		if (file == null) {
			fileHolder.remove(id);
		} else {
			fileHolder.put(id, file);
		}
	}

	public static void startActivity(Context ctx,
			Class<? extends O2Activity> act, int action, O2File file) {
		// The file is registered before the intent is sent, so the launched activity can find it
		// through the id stored under EXTRA_UID.
		setFileForId(file.getId(), file);

		Intent intent = new Intent(ctx, act);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(Intent.EXTRA_UID, file.getId());
		// FLAG_ACTIVITY_NEW_TASK lets ctx be a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ctx.startActivity(intent);
	}

	protected IDataFragment dataFragment;

	protected ImageFragment imageFragment;

	private ClassLoader replacementLoader;

	private boolean isDestroyed = false;

	/**
	 * Starts true, so an office fragment offered before the first onResume is held in
	 * pendingOfficeFragment instead of being committed.
	 */
	private boolean isPaused = true;

	/**
	 * Set by onStartEditing while paused, committed by onResume, and reset to null by
	 * commitOfficeFragment.
	 */
	public Fragment pendingOfficeFragment = null;

	/**
	 * Removes whichever of the three tagged fragments exist in one transaction and executes it
	 * immediately, so later findFragmentByTag calls in performAction no longer see them. When none
	 * exist, no transaction is started.
	 */
	private void cleanupFragments()
	{
		Fragment dataCheck = getFragmentManager().findFragmentByTag(DATA_FRAGMENT_TAG);
		Fragment officeCheck = getFragmentManager().findFragmentByTag(OFFICE_FRAGMENT_TAG);
		Fragment imageCheck = getFragmentManager().findFragmentByTag(IMAGE_FRAGMENT_TAG);
		if(dataCheck != null || officeCheck != null || imageCheck != null)
		{
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			if(dataCheck != null) {
				transaction.remove(dataCheck);
			}
			if(officeCheck != null) {
				transaction.remove(officeCheck);
			}
			if(imageCheck != null) {
				transaction.remove(imageCheck);
			}
			transaction.commit();
			getFragmentManager().executePendingTransactions();
		}
	}

	public void configureActionBar() {
		ActionBar supportActionBar = getActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			supportActionBar.setHomeButtonEnabled(true);
		}
	}

	protected void onCreateInner(final Bundle savedInstanceState) {
		// The layout set here provides the o2__document_main container that image and office
		// fragments are placed into.
		showLoadingSpinner();

		dataFragment = (IDataFragment) getFragmentManager().findFragmentByTag(
				DATA_FRAGMENT_TAG);
		imageFragment = (ImageFragment) getFragmentManager().findFragmentByTag(
				IMAGE_FRAGMENT_TAG);
		// Fragments already attached under their tags are kept only when the static
		// intializedBefore has been set; otherwise the activity clears them and starts from the
		// intent.
		if (dataFragment != null && intializedBefore != null) {
			if (DEBUG) {
				Log.d(TAG, "onCreateInner found dataFragment");
			}
		}
		else if (imageFragment != null && intializedBefore != null) {
			if (DEBUG) {
				Log.d(TAG, "onCreateInner found ImageFragment");
			}
		}
		else {
			// remove any instance of other frags
			cleanupFragments();

			intializedBefore = true;
			int action = 0;
			final int invalidAction = -1;

			// Launch the requested task
			if ((action = getIntent().getIntExtra(EXTRA_ACTION, invalidAction)) != invalidAction) {
				String uuid = getIntent().getStringExtra(Intent.EXTRA_UID);
				O2File file = getFileForId(uuid);
				if (file != null) {
					// The entry is removed before performAction, so a second launch carrying the
					// same id finds no file and takes the error branch below.
					setFileForId(uuid, null);
					performAction(action, file);
				}
				else {
					// With no registered file, the user sees a toast and the activity finishes.
					Log.e(TAG, "Unable to find matching file for id: " + uuid);
					Toast.makeText(this, R.string.o2__toast_render_error,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	}

	@Override
	public ClassLoader getClassLoader() {
		if (replacementLoader == null) {
			return super.getClassLoader();
		}
		else {
			return replacementLoader;
		}
	}

	public void hideLoadingSpinner() {
		View progressBar = findViewById(R.id.o2__progressBar);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	public void onAbortEditing() {
		if (DEBUG) {
			Log.d(TAG, "O2Activity.onAbortEditing()");
		}

		finish();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		IOfficeFragment officeFrag = findOfficeFragment();
		// The office fragment handles back first. If it is absent or returns false, the image
		// fragment is asked. Default handling runs only when both decline.
		if(officeFrag == null || !officeFrag.onBackPressed()) {
			ImageFragment imageFrag = findImageFragment();
			if(imageFrag == null || !imageFrag.onBackPressed()) {
				super.onBackPressed();
			}
		}
	}

	public boolean onCloseDialog(boolean saving) {
		if (DEBUG) {
			Log.d(TAG, "O2Activity.onCloseDialog(" + saving + ")");
		}

		return false;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		if (DEBUG) {
			O2Log.instance.put("O2API Version", "6.16-18-9dddc5762");
		}

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

		super.onCreate(savedInstanceState);

		onCreateInner(savedInstanceState);
	}

	private static Boolean intializedBefore;

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		dataFragment = null;

		super.onDestroy();
	}

	/**
	 * Returns null when no fragment is attached under OFFICE_FRAGMENT_TAG.
	 */
	IOfficeFragment findOfficeFragment() {

		Fragment frag = getFragmentManager().findFragmentByTag(
				OFFICE_FRAGMENT_TAG);
		return (IOfficeFragment) frag;
	}

	ImageFragment findImageFragment() {
		return (ImageFragment) getFragmentManager().findFragmentByTag(
				IMAGE_FRAGMENT_TAG);
	}

	/**
	 * Finishes the activity. On FINISH_DISCARD the loaded fragments are told
	 * that the file was discarded first.
	 * 
	 * @param finishCode one of the FINISH_ constants
	 */
	public void onFinishEditing(final int finishCode) {
		if (DEBUG) {
			Log.d(TAG, "O2Activity.onFinishEditing(" + finishCode + ")");
		}

		// Only FINISH_DISCARD notifies the fragments. FINISH_CLEAN, FINISH_SAVED, FINISH_SAVE_AS
		// and any other code just finish.
		switch (finishCode) {
		case FINISH_DISCARD:
			if (dataFragment != null) {
				dataFragment.onFileDiscarded();
			}
			if (imageFragment != null) {
				imageFragment.onFileDiscarded();
			}

			break;
		default:
			break;
		}

		finish();
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		configureActionBar();

		isPaused = false;

		// Commits the fragment that onStartEditing deferred while the activity was paused.
		if(pendingOfficeFragment != null) {
			commitOfficeFragment(pendingOfficeFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marked paused after state is saved, because a plain commit() after onSaveInstanceState
		// throws IllegalStateException; onStartEditing therefore defers instead.
		isPaused = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Called when a save has started. Does nothing by default.
	 */
	public void onStartedSave(boolean finished) {
	}

	/**
	 * Replaces the content of the main container under OFFICE_FRAGMENT_TAG, clears the pending
	 * fragment and hides the spinner. The commit runs asynchronously, unlike the transactions in
	 * performAction.
	 */
	private void commitOfficeFragment(Fragment frag) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.o2__document_main, frag,
				OFFICE_FRAGMENT_TAG);
		transaction.commit();
		pendingOfficeFragment = null;
		hideLoadingSpinner();
	}

	/**
	 * Shows the given office fragment, or keeps it until the activity resumes
	 * if it is paused.
	 * 
	 * @param frag the office fragment to show
	 */
	public void onStartEditing(final Fragment frag) {
		if (DEBUG) {
			Log.d(TAG, "O2Activity.onStartEditing()");
		}

		// While paused, the fragment is committed later in onResume().
		if (!isPaused) {
			commitOfficeFragment(frag);
		}
		else {
			pendingOfficeFragment = frag;
			Log.i(TAG,
					"Unable to start editing, postponing till when the activity resumes.");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void performAction(final int action, final O2File file) {
		Log.d(TAG, "performAction: action=" + action + " " + file.getId());

		// Image files, as decided by O2File.isImageFile, get a visible ImageViewFragment. Every
		// other type gets a DataFragment that performs the action itself.
		if (file.isImageFile()) {
			imageFragment = (ImageFragment) getFragmentManager()
					.findFragmentByTag(IMAGE_FRAGMENT_TAG);
			if (imageFragment == null)
			{
				Log.d(TAG, "performAction no Image fragment");

				hideLoadingSpinner();

				ImageViewFragment imageViewFragment = new ImageViewFragment(file);

				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.o2__document_main, imageViewFragment,
						IMAGE_FRAGMENT_TAG);
				transaction.commit();
				// Executing the transaction now attaches the fragment before imageFragment is
				// assigned, so findImageFragment returns it straight away.
				getFragmentManager().executePendingTransactions();
				imageFragment = imageViewFragment;
			}
			else {
				Log.d(TAG, "performAction found Image fragment");
			}
		}
		else {
			dataFragment = (IDataFragment) getFragmentManager()
					.findFragmentByTag(DATA_FRAGMENT_TAG);
			if (dataFragment == null) {
				Log.d(TAG, "performAction no data fragment");
				DataFragment frag = new DataFragment();
				// add with only a tag places the fragment in no container, so the DataFragment has
				// no view in the layout.
				getFragmentManager().beginTransaction()
						.add(frag, DATA_FRAGMENT_TAG).commit();
				getFragmentManager().executePendingTransactions();
				dataFragment = frag;
				// Runs after executePendingTransactions, so the fragment is already attached to
				// this activity when it receives the action.
				frag.performAction(action, file);
			}
			else {
				// An existing DataFragment is not given the action again.
				Log.d(TAG, "performAction found fragment");
			}
		}
	}

	public void showLoadingSpinner() {
		// Replaces the whole content view. Because onCreateInner calls this first, any views set
		// earlier are discarded.
		setContentView(R.layout.o2__document_main);
	}
}
