package com.bradarex.mvvm.localfile;

import android.net.Uri;

import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.storage.entity.FileRecord;

public interface LocalFileInfo extends DateFormats
{
	/**
	 * Returns the Uri by which this file can be viewed from other apps
	 * @return Uri as content scheme
	 */
	Uri getContentUri();

	String getName();
	String getId();
	/**
	 * Contrast with getLocalPath, which is the on-device location that getSize reads.
	 */
	String getPath();   // This is the path of the file in User's perspective
	String getLocalPath();
	long getSize();

	FileRecord getData();
}
