/*
 * Marker type: a file box is a FolderItem with no added members.
 */
package com.bradarex.mvvm.filebox;

import com.bradarex.mvvm.browse.FolderItem;

public interface FileBoxContract extends FolderItem {
}
