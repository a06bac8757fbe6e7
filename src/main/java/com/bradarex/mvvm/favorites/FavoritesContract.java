/*
 * Marker type: a favorites folder is a FolderItem with no added members.
 */
package com.bradarex.mvvm.favorites;

import com.bradarex.mvvm.browse.FolderItem;

public interface FavoritesContract extends FolderItem{
}
