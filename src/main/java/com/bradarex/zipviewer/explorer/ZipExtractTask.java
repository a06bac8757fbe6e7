/*
 * Extracts one archive entry on a background thread into a given directory, while a wait dialog
 * that the user can cancel is shown. The output name is the ZipManager key in URL-safe Base64,
 * plus the entry's extension. On the UI thread it reports the output path and entry name, or the
 * error message, to a ZipCallback, unless the activity is finishing.
 */
package com.bradarex.zipviewer.explorer;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bradarex.zipviewer.R;
import com.bradarex.zipviewer.ZipManager;
import com.bradarex.zipviewer.util.DialogUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.Locale;

public class ZipExtractTask extends AsyncTask<Void, Void, Boolean> {
	private static final String TAG = ZipExtractTask.class.getName();

	private Activity activity;
	private String zipPath = null;

	ZipCallback callback = null;

	ZipFile zipFile;
	private FileHeader fileHeader;

	private String errorMessage;
	private String outputPath;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		DialogUtils.show(activity, activity.getString(R.string.zv__please_wait)).setCancelListener(new DialogUtils.CancelListener() {
			@Override
			public void onCancel() {
				cancel(true);
			}
		});
	}

	/**
	 * Returns the lower-cased text after the last dot. For example, "Photo.JPG" gives "jpg", while
	 * ".profile", with its dot at index 0, and "file." both give null.
	 */
	public static String getExtension(String fileName) {
		String extension = null;
		if (!TextUtils.isEmpty(fileName)) {
			int lastDot = fileName.lastIndexOf('.');
			if (lastDot > 0 && (lastDot < fileName.length() - 1)) {
				extension = fileName.substring(lastDot + 1).toLowerCase(Locale.getDefault());
			}
		}
		return extension;
	}

	public ZipExtractTask(Activity activity, ZipFile file, String outPutFile, ZipCallback callback, FileHeader fileHeader) {
		super();
		this.activity = activity;
		// Despite its name, zipPath is the output directory.
		this.zipPath = outPutFile;
		this.callback = callback;
		this.zipFile = file;
		this.fileHeader = fileHeader;

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			String ext = getExtension(fileHeader.getFileName());
			// URL-safe Base64 keeps the generated name free of path separators
			String randomName = Base64.encodeToString(ZipManager.getInstance().getKey(), Base64.URL_SAFE | Base64.NO_WRAP);
			if (!TextUtils.isEmpty(ext)) {
				randomName += "." + ext;
			}
			// outputPath is set before extracting, so a failed extraction still reports where a
			// partial file may lie.
			outputPath = zipPath + File.separator + randomName;
			zipFile.extractFile(fileHeader, zipPath, null, randomName);
		} catch (ZipException e) {
			// Get the error and recover
			errorMessage = e.getLocalizedMessage();
			Log.e(TAG, errorMessage);
			// Clearing the header's password means a retry must supply one again.
			if (fileHeader.isEncrypted()) {
				fileHeader.setPassword((char[]) null);
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		DialogUtils.dismiss(activity);

		// No callback runs if the activity is gone or finishing.
		if (activity != null && !activity.isFinishing()) {
			if (result) // Extract success
			{
				if (TextUtils.isEmpty(outputPath)) {
					callback.onError(errorMessage, outputPath);
				} else {
					callback.onSuccess(outputPath, fileHeader.getFileName());
				}
			} else {
				callback.onError(errorMessage, outputPath);
			}
		}
	}
}
