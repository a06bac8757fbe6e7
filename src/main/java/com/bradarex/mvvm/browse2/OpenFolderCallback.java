/*
 * Callback for openFolderItem; a retry calls openFolderItem again with the same folder, and errors
 * get the inherited shared handling unchanged.
 */
package com.bradarex.mvvm.browse2;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;

import java.net.URI;

class OpenFolderCallback extends AbstractFolderNavigator.NavigationCallback {

    final AbstractFolderNavigator navigator;
    final FolderItem folder;

    OpenFolderCallback(AbstractFolderNavigator navigator, AccountModel account, URI uri, FolderItem folder) {
        navigator.super(account, uri);
        this.navigator = navigator;
        this.folder = folder;
    }

    /**
     * Only defers to the shared handling, adding nothing.
     */
    @Override
    public void onError(int reason, String status, Exception e) {
        super.onError(reason, status, e);
    }

    @Override
    void proceed() {
        navigator.openFolderItem(folder);
    }

}
