/*
 * Reads an archive path and an optional display name from the launching intent, inflates a title
 * bar with back and close buttons, and shows a ZipExplorerFragment for that archive. The fragment
 * reports titles and chosen entries back through ExplorerCallback. Nested zip archives open as
 * further fragments on the back stack, and other entries go to the shared ZipManager reader for
 * extraction.
 */
package com.bradarex.zipviewer;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradarex.zipviewer.explorer.ZipExplorerFragment;
import com.bradarex.zipviewer.util.FileUtils;

/**
 * The main activity used to display a Zip file's extracted content.
 */
public class ZipViewer extends AppCompatActivity implements ZipExplorerFragment.ExplorerCallback {

	static final String TAG = ZipViewer.class.getName();
	/**
	 * These are intent and argument keys; EXTRA_ZIP is also the name of the folder under the app
	 * files directory that extracted entries are written to.
	 */
	public static String EXTRA_FILE_PATH = "filePath";
	public static String EXTRA_IS_ROOT = "isRoot";
	public static String EXTRA_ZIP = "zip";
	public static String EXTRA_FILE_NAME = "fileName";

	protected RelativeLayout rootLayout;
	private TextView titleView;
	private ImageButton closeButton;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		String fileName = i.getStringExtra(EXTRA_FILE_NAME);
		String filePath = i.getStringExtra(EXTRA_FILE_PATH);

		// Without a path nothing is inflated, and the activity shows a message and closes.
		if (TextUtils.isEmpty(filePath)) {
			Toast.makeText(getApplicationContext(), R.string.zv__filePathMissing, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			setContentView(R.layout.zv__zip_view);
			rootLayout = (RelativeLayout) findViewById(R.id.zip_root);
			titleView = (TextView) findViewById(R.id.zip_title);
			closeButton = (ImageButton) findViewById(R.id.image_close);
			backButton = (ImageButton) findViewById(R.id.image_back);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// The first archive is the root, so its title bar hides the back button at that
			// archive's top level.
			showFragment(filePath, fileName, true);
		}
	}

	/**
	 * Every fragment goes in under the same tag and onto the back stack, so the outer archive is
	 * entry one and each nested archive adds one more, which onBackPressed counts.
	 */
	public void showFragment(String filePath, String fileName, Boolean isRoot) {
		ZipExplorerFragment fragment = ZipExplorerFragment.newInstance(filePath, fileName, isRoot);
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.animator.zv__slide_left_in, R.animator.zv__slide_left_out, R.animator.zv__slide_right_in, R.animator.zv__slide_right_out);
		trans.replace(R.id.zip_fragment_placeholder, fragment, ZipExplorerFragment.class.getName());
		trans.addToBackStack(null);
		trans.commit();
	}

	@Override
	public void onBackPressed() {
		// The tag set in showFragment finds the fragment now showing. Back first climbs one
		// directory, and only at that archive's top level is its back-stack entry popped, or the
		// activity finished when that archive is the outer one.
		ZipExplorerFragment fragment = (ZipExplorerFragment) getFragmentManager().findFragmentByTag(ZipExplorerFragment.class.getName());
		if (fragment != null) {
			if (!fragment.navigateUp()) {
				if (getFragmentManager().getBackStackEntryCount() > 1) {
					getFragmentManager().popBackStack();
				} else {
					finish();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void showTitle(String title, Boolean isRoot) {
		titleView.setText(title);

		if (isRoot) {
			// INVISIBLE still takes up layout space, unlike GONE.
			backButton.setVisibility(View.INVISIBLE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void openEntry(String filePath, String fileName) {

		// Entries whose name maps to a zip MIME type open in a new non-root fragment; any other
		// entry goes to the ZipManager reader, with its name reduced by FileUtils.getFileName.
		String mimeType = FileUtils.getMimeType(fileName);
		if ("application/zip".equalsIgnoreCase(mimeType) || "application/x-zip-compressed".equalsIgnoreCase(mimeType)) {
			showFragment(filePath, fileName, false);
		} else {
			ZipManager.getInstance().extract(filePath, FileUtils.getFileName(fileName));
		}
	}


}
