package com.bradarex.mvvm.recentfolder;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.DateFormats;
import com.bradarex.mvvm.browse.FolderItem;

import java.net.URI;

/**
 * Keeps one recent folder. getRecentFolder returns null when none is saved, and setRecentFolder
 * reports through its result whether the folder was accepted.
 */
public interface RecentFolderStore extends DateFormats
{
	/**
	 * Gets the saved recent folder, or null if there is none.
	 */
	URI getRecentFolder();

	/**
	 * Fetch the recent folder
	 */
	void fetchRecentFolder(ResultCallback<FolderItem> callback, int reqType);

	/**
	 * Sets the new folder
	 * @param url folder
	 * @return true is operation succeeded
	 */
	boolean setRecentFolder(URI url);

	/**
	 * Writes an empty recent folder value to the preferences.
	 */
	boolean isRecentFolderSaved();

	/**
	 * True if the user has a recent folder link
	 */
	boolean hasRecentFolder();

	/**
	 * Checks to see if the recent folder is the Dashboard
	 */
	boolean isDashboard();

	/**
	 * Removes the saved recent folder
	 */
	void clearRecentFolder();
}
