/*
 * Loads an archive's entries into a ZipTree on a background task, shows the current directory
 * through ZipEntryAdapter, and puts a fresh ListView in place with slide animations on each
 * directory change. Tapping a file extracts it with ZipExtractTask, first asking for a password
 * when the entry is encrypted and asking again after a wrong-password error. Each extracted file's
 * location is cached, and the result goes to the host activity through ExplorerCallback. The host
 * must implement that interface, and the extract folder is deleted when the fragment is destroyed.
 */
package com.bradarex.zipviewer.explorer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradarex.zipviewer.R;
import com.bradarex.zipviewer.ZipViewer;
import com.bradarex.zipviewer.dialog.PasswordDialog;
import com.bradarex.zipviewer.model.ZipNode;
import com.bradarex.zipviewer.model.ZipTree;
import com.bradarex.zipviewer.util.DialogUtils;
import com.bradarex.zipviewer.util.FileUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A file browser that allows the user to navigate subdirectories via the back button and exposes
 * callbacks for entry selection.
 */
public class ZipExplorerFragment extends Fragment implements ListView.OnItemClickListener, ZipCallback {

	static final String TAG = ZipExplorerFragment.class.getName();
	/**
	 * The host activity, cast and stored when the fragment attaches.
	 */
	ExplorerCallback callback;

	private ListView listListView;
	/**
	 * The list's slot within its parent, so that openDirectory puts the replacement list back in
	 * the same place.
	 */
	private int listIndex;
	private Animation slideRightOut;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideLeftIn;
	private ZipEntryAdapter adapter;
	private ZipTree zipTree;

	private ViewGroup container;

	private String filePath;
	private String fileName;

	private String extractDir;

	/**
	 * Set only by a load that throws no ZipException; every extraction from this fragment reads
	 * it.
	 */
	private ZipFile zipFile;

	private boolean isRoot = false;

	/**
	 * Both strings are matched with a case-sensitive contains against extraction error messages.
	 */
	public static String WRONG_PASSWORD = "Wrong Password";
	private static final CharSequence UNSUPPORTED_COMPRESSION = "compression type not supported";

	/**
	 * Maps an entry's name inside the archive to the path and name of its extracted copy, so
	 * tapping the entry again reuses that file while it still exists.
	 */
	private HashMap<String, ExtractionInfo> extractions = new HashMap<String, ExtractionInfo>();

	public static ZipExplorerFragment newInstance(String filePath, String fileName, Boolean isRoot) {
		Bundle args = new Bundle();
		// The name is stored under "filename", not EXTRA_FILE_NAME; the two getters below read it
		// lazily through this key.
		args.putString("filename", fileName);
		args.putString(ZipViewer.EXTRA_FILE_PATH, filePath);
		args.putBoolean(ZipViewer.EXTRA_IS_ROOT, isRoot);
		ZipExplorerFragment fragment = new ZipExplorerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The cached name may already have been set by the load task, which fills in the path's file
	 * name when none was given.
	 */
	private void ensureFileName() {
		if (fileName == null) {
			fileName = getArguments().getString("filename");
		}
	}

	private void ensureFilePath() {
		if (filePath == null) {
			filePath = getArguments().getString(ZipViewer.EXTRA_FILE_PATH);
		}
	}

	public String getFilePath() {
		ensureFilePath();
		return filePath;
	}

	public String getFileName() {
		ensureFileName();
		return fileName;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		initResources(activity);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		initResources(context);
	}

	/**
	 * Both onAttach overloads call this. A host that does not implement ExplorerCallback fails
	 * here with a ClassCastException, and extractDir points at the same folder that
	 * clearExtractDir deletes.
	 */
	private void initResources(Context context) {
		try {
			callback = (ExplorerCallback) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement FileExplorerFragmentCallback");
		}

		slideRightOut = AnimationUtils.loadAnimation(context, R.anim.zv__slide_right_out);
		slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.zv__slide_left_out);

		slideRightIn = AnimationUtils.loadAnimation(context, R.anim.zv__slide_right_in);
		slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.zv__slide_left_in);

		extractDir = getActivity().getFilesDir() + File.separator + ZipViewer.EXTRA_ZIP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zv__file_explorer, container, false);
		this.listListView = (ListView) rootView.findViewById(R.id.explorer_list_view);

		// openDirectory needs the parent and this index to swap lists in place.
		this.container = (ViewGroup) listListView.getParent();
		listIndex = this.container.indexOfChild(listListView);
		isRoot = getArguments().getBoolean(ZipViewer.EXTRA_IS_ROOT);

		//start what we were doing previously
		if (zipTree != null && adapter != null) {
			openDirectory(adapter.getCurrentDir());
		} else {
			new EntryLoadTask().execute();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateHeader();
	}

	class EntryLoadTask extends AsyncTask<Void, Void, ZipTree> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Loading cannot be cancelled by the user, unlike extraction.
			DialogUtils.show(getActivity(), getActivity().getString(R.string.zv__please_wait)).setCancelable(false);
		}

		@Override
		protected ZipTree doInBackground(Void... params) {
			ZipTree output = null;
			try {
				// An invalid archive makes validateZip throw, and output stays null; onPostExecute
				// then shows an error and pops this fragment.
				ZipFile file = new ZipFile(getFilePath());
				validateZip(getFilePath(), file);
				List fileHeaders = file.getFileHeaders();
				// Under a non-English default locale, only the first header is checked. If it is
				// not flagged as UTF-8, the archive is reopened with the default charset and its
				// headers are read again.
				if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
					// Verify the file name encoding
					if (fileHeaders != null && fileHeaders.size() > 0) {
						FileHeader header = (FileHeader) fileHeaders.get(0);
						if (!header.isFileNameUTF8Encoded()) {

							file = new ZipFile(getFilePath());
							file.setFileNameCharset(FileUtils.getDefaultCharset());

							validateZip(getFilePath(), file);
							fileHeaders = file.getFileHeaders();
						}
					}
				}

				if (fileHeaders != null) {
					output = new ZipTree();
					for (Object o : fileHeaders) {
						FileHeader header = (FileHeader) o;

						String separator = Pattern.quote(File.separator);
						// Metadata folders and files that macOS adds to archives are left out of
						// the tree.
						if (header.getFileName().startsWith("__MACOSX") || header.getFileName().endsWith(".DS_Store")) {
							// ignore
						} else {
							// The separator is quoted because split takes a regex, and each
							// segment is trimmed. For example, "docs /readme.txt" becomes ["docs",
							// "readme.txt"] before being added to the tree.
							String parts[] = header.getFileName().split(separator);
							for (int i = 0; i < parts.length; i++) {
								parts[i] = parts[i].trim();
							}
							output.add(parts, header);
						}
					}
				}
				zipFile = file;
			} catch (ZipException e) {
				Log.e(TAG, e.getLocalizedMessage());

			}

			if (TextUtils.isEmpty(getFileName())) {
				fileName = FileUtils.getFileName(getFilePath());
			}

			return output;
		}

		@Override
		protected void onPostExecute(ZipTree result) {
			super.onPostExecute(result);
			DialogUtils.dismiss(getActivity());
			// The activity may have closed while the task ran, so nothing is shown in that case.
			if (getActivity() != null && !getActivity().isFinishing()) {
				if (result != null) // Extract success
				{
					zipTree = result;
					setupAdapter();
				} else {
					Toast.makeText(getActivity(), R.string.zv__errorZipException, Toast.LENGTH_SHORT).show();
					getActivity().getFragmentManager().popBackStack();
				}
			}
		}
	}

	private void setupAdapter() {
		if (zipTree != null) {
			// The application context is used here, so the adapter keeps no reference to the
			// activity.
			adapter = new ZipEntryAdapter(getActivity().getApplicationContext(), zipTree);
			attachAdapter();
		}
	}

	private void attachAdapter() {
		listListView.setOnItemClickListener(this);
		listListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// A directory is opened in place; a file is extracted or taken from the cache.
		ZipNode node = adapter.getNodeAt(i);

		if (node.isDirectory()) {
			openDirectory(node);
		} else {
			// An encrypted entry with no stored password asks for one first, and this first prompt
			// is not marked as a retry.
			if (node.isEncrypted() && node.getPassword() == null) {
				promptPassword(zipFile, node.getFileHeader(), false);
			} else {
				final String key = node.getFileHeader().getFileName();
				final ExtractionInfo info = extractions.get(key);
				// A cached extraction is reused only while its file still exists on disk;
				// otherwise the stale entry is dropped and the entry is extracted again.
				if (info != null && !TextUtils.isEmpty(info.filePath) && !TextUtils.isEmpty(info.fileName)) {
					if (new File(info.filePath).exists()) {
						callback.openEntry(info.filePath, info.fileName);
					} else {
						extractions.remove(key);
						extractAndOpen(node.getFileHeader());
					}
				} else {
					extractAndOpen(node.getFileHeader());
				}
			}
		}
	}

	private void promptPassword(final ZipFile file, final FileHeader header, final boolean retry) {
		Log.d(TAG, "File is password protected");
		PasswordDialog.show(getActivity(), FileUtils.getFileName(header.getFileName()), retry).setPasswordListener(new PasswordDialog.PasswordListener() {
			@Override
			public void onPassword(String password) {

				// An empty password just closes the dialog, and nothing is extracted.
				if (!TextUtils.isEmpty(password)) {
					ZipCallback callback = new ZipCallback() {
						@Override
						public void onSuccess(String filePath, String entryName) {
							Log.d(TAG, "Password is correct: " + entryName);

							String key = header.getFileName();
							final ExtractionInfo info = new ExtractionInfo(filePath, entryName);
							extractions.put(key, info);
							ZipExplorerFragment.this.callback.openEntry(filePath, entryName);
							// The list is refreshed so that the row's lock icon can reflect the
							// password that is now set.
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onError(String errorMessage, String outputPath) {
							Log.d(TAG, errorMessage);
							handleExtractError(errorMessage, outputPath, file, header);
						}
					};

					PasswordDialog.dismiss(getActivity());
					extractEntry(file, header, callback, password);

				} else {
					PasswordDialog.dismiss(getActivity());
				}
			}

			private void extractEntry(final ZipFile file, final FileHeader header, ZipCallback callback, String password) {
				// The password is put on the header before extraction, and ZipExtractTask clears
				// it again if extraction fails.
				header.setPassword(password.toCharArray());

				ZipExtractTask task = new ZipExtractTask(getActivity(), file, extractDir, callback, header);
				task.execute();
			}
		});

	}

	/**
	 * Any partial output is deleted first. The two message checks are independent, and any other
	 * error shows nothing further to the user.
	 */
	private void handleExtractError(String errorMessage, String outputPath, ZipFile file, FileHeader header) {

		if (!TextUtils.isEmpty(outputPath)) {
			FileUtils.deleteFile(new File(outputPath));
		}

		// Unsupported compression. Let user know.
		if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(UNSUPPORTED_COMPRESSION)) {
			Toast.makeText(getActivity(), getString(R.string.zv__unsupported_compression), Toast.LENGTH_SHORT).show();
		}

		// Let user retry the password
		if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(WRONG_PASSWORD)) {
			promptPassword(file, header, true);
		}
	}

	private boolean openDirectory(ZipNode node) {

		// The id of the current directory is read before entering the new one, so the two can be
		// compared.
		final int currentId = adapter.getCurrentDir().getId();

		if (adapter.enterDirectory(node)) {

			// Going forward or back?
			boolean goingBack = node.getId() < currentId;
			listListView.startAnimation(goingBack ? slideRightOut : slideLeftOut);

			// The old ListView is removed and a new one inflated, and attachAdapter runs only
			// after the field points at the new list. The adapter is notified because its current
			// directory has changed.
			this.container.removeView(listListView);
			listListView = (ListView) getActivity().getLayoutInflater().inflate(R.layout.zv__zip_list_view, this.container, false);
			attachAdapter();
			adapter.notifyDataSetChanged();
			this.container.addView(listListView, this.listIndex);
			listListView.startAnimation(goingBack ? slideLeftIn : slideRightIn);

			updateHeader();

			return true;
		}
		return false;
	}

	/**
	 * A named current directory becomes the title, and the back button is hidden only when that
	 * directory has no parent in a root archive; otherwise the archive's file name is shown.
	 */
	private void updateHeader() {
		// Get our title to display.
		if (adapter != null && zipTree != null && adapter.getCurrentDir() != null && !adapter.getCurrentDir().getName().isEmpty()) {
			ZipNode dir = adapter.getCurrentDir();
			ZipNode.Key parent = zipTree.getParentKey(dir);
			callback.showTitle(dir.getName(), parent == null && isRoot);
		} else {
			callback.showTitle(getFileName(), isRoot);
		}
	}

	/**
	 * This is the fragment's own ZipCallback; the extraction paths above pass their own anonymous
	 * callbacks instead.
	 */
	@Override
	public void onSuccess(String outputPath, String entryName) {
		callback.openEntry(outputPath, entryName);
	}

	@Override
	public void onError(String reason, String outputPath) {
		Log.e(TAG, reason);
		Toast.makeText(getActivity(), R.string.zv__unzip_failed, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Returns true only when it moves to the parent directory. At an archive's top level it
	 * returns false so the activity can pop this fragment, and for the root archive it also
	 * finishes the activity.
	 */
	public boolean navigateUp() {
		boolean result = false;
		if (zipTree != null) {
			ZipNode.Key top = zipTree.getParentKey(adapter.getCurrentDir());
			if (top != null) {
				result = openDirectory(zipTree.getNode(top));
			} else {
				if (isRoot) {
					getActivity().finish();
				}
			}
		}
		return result;
	}

	/**
	 * Extracts with the archive loaded by EntryLoadTask. On success it caches the output before
	 * opening it; on error it sends the failure to handleExtractError.
	 */
	private void extractAndOpen(final FileHeader entry) {
		ZipCallback callback = new ZipCallback() {
			@Override
			public void onSuccess(String outputPath, String entryName) {
				String key = entry.getFileName();
				extractions.put(key, new ExtractionInfo(outputPath, entryName));
				ZipExplorerFragment.this.callback.openEntry(outputPath, entryName);
			}

			@Override
			public void onError(String errorMessage, String outputPath) {
				Log.d(TAG, errorMessage);
				handleExtractError(errorMessage, outputPath, zipFile, entry);
			}
		};

		ZipExtractTask task = new ZipExtractTask(getActivity(), zipFile, extractDir, callback, entry);
		task.execute();
	}

	@Override
	public void onDestroy() {
		// The extract folder is one path for the whole app, so this removes files extracted by
		// every fragment, not just this one.
		super.onDestroy();
		//remove extracted files
		clearExtractDir();
	}

	private File getExtractFile() {
		return new File(getActivity().getFilesDir().getPath() + File.separator + ZipViewer.EXTRA_ZIP);
	}

	private void clearExtractDir() {
		if (getExtractFile().exists()) {
			FileUtils.deleteFile(getExtractFile());
		}
	}

	/**
	 * Throwing a ZipException here sends the load task down its failure path.
	 */
	private void validateZip(String path, ZipFile file) throws ZipException {
		if (!file.isValidZipFile()) {
			Log.w(TAG, "Invalid Zip file: " + path);
			throw new ZipException("Invalid Zip file");
		} else {
			Log.d(TAG, "Valid Zip file: " + path);
		}
	}

	/**
	 * Holds the path and name of an extracted copy, as stored in extractions.
	 */
	private static class ExtractionInfo {
		String filePath;
		String fileName;

		public ExtractionInfo(String filePath, String fileName) {
			this.filePath = filePath;
			this.fileName = fileName;
		}
	}

	/**
	 * The host must implement this to receive title updates and the entries to open.
	 */
	public interface ExplorerCallback {
		public void showTitle(String title, Boolean isRoot);

		public void openEntry(String filePath, String fileName);
	}
}
