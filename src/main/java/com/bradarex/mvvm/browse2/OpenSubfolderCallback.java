/*
 * Callback for navigateTo; a retry calls navigateTo again with the same folder.
 */
package com.bradarex.mvvm.browse2;

import com.pelvaro.sharefile.api.f.h;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;

class OpenSubfolderCallback extends AbstractFolderNavigator.NavigationCallback {

    final AbstractFolderNavigator navigator;
    final FolderItem folder;

    OpenSubfolderCallback(AbstractFolderNavigator navigator, AccountModel account, URI uri, FolderItem folder) {
        navigator.super(account, uri);
        this.navigator = navigator;
        this.folder = folder;
    }

    @Override
    public void onError(int reason, String status, Exception e) {
        super.onError(reason, status, e);
        // Other errors null the navigator's stack, so later callbacks count as stale and
        // navigateBack returns false until a new stack is set; h errors keep it for the retry.
        if (!(e instanceof h)) {
            navigator.folderStack.set(null);
        }
    }

    @Override
    void proceed() {
        navigator.navigateTo(folder);
    }

}
