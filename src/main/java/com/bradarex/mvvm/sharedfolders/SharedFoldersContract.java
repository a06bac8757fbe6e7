/*
 * Marker interface adding nothing to FolderItem; SharedFolders implements it.
 */
package com.bradarex.mvvm.sharedfolders;

import com.bradarex.mvvm.browse.FolderItem;

public interface SharedFoldersContract extends FolderItem {
}
