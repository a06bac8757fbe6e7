/*
 * Adds no members to FolderItem; it only gives these folders their own type.
 */
package com.bradarex.mvvm.office;

import com.bradarex.mvvm.browse.FolderItem;

public interface OfficeFolderContract extends FolderItem {
}
