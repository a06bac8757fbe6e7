package com.bradarex.mvvm.dashboard;

import com.bradarex.mvvm.browse.FolderItem;

/**
 * A dash board item.
 */
public interface DashboardItem extends FolderItem {

}
