/*
 * Marker interface: a folder item type that adds no members.
 */
package com.bradarex.mvvm.folder;

import com.bradarex.mvvm.browse.FolderItem;

public interface FolderContent extends FolderItem {

}
