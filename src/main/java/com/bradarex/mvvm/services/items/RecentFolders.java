package com.bradarex.mvvm.services.items;

import com.bradarex.mvvm.services.ServiceLocator2;

/**
 * The folder a folder shortcut points at, kept up to date as the folder is opened again.
 */
public class RecentFolders {

    /**
     * Stores the folder's URL and name for the shortcuts of the account that pointed at the old
     * URL; true when a shortcut changed, so the widgets are drawn again.
     */
    public boolean add(String accountId, String folderUrl, String oldFolderUrl, String folderName) {
        return ServiceLocator2.getLocationTracker().updateLocation(accountId, folderUrl, oldFolderUrl, folderName);
    }
}
