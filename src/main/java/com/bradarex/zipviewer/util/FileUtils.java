package com.bradarex.zipviewer.util;

import android.content.Context;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * File helpers of the zip viewer.
 */
public class FileUtils {

	/**
	 * The last segment of a path ("a/b/c.txt" gives "c.txt"); both separators are accepted.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/**
	 * Deletes a file, or a directory with everything under it.
	 */
	public static boolean deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		return file.delete();
	}

	/**
	 * The MIME type for the file name's extension, or null when it is not known.
	 */
	public static String getMimeType(String fileName) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
		if ((extension == null || extension.isEmpty()) && fileName != null && fileName.lastIndexOf('.') >= 0) {
			extension = fileName.substring(fileName.lastIndexOf('.') + 1);
		}
		if (extension == null || extension.isEmpty()) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
	}

	public static String formatFileSize(long size, Context context) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * The platform's default charset name, used to decode entry names not flagged UTF-8.
	 */
	public static String getDefaultCharset() {
		return Charset.defaultCharset().name();
	}
}
