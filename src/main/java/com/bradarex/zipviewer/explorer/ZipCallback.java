package com.bradarex.zipviewer.explorer;

/**
 * Callback for the zip extraction
 */
public interface ZipCallback {

	public void onSuccess(String outputFilePath, String outputFileName);

	/**
	 * outputFilePath can be empty, so callers check it before deleting.
	 */
	public void onError(String errorMessage, String outputFilePath);
}
