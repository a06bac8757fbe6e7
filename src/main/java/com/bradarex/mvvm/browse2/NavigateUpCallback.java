/*
 * Error callback for loadCurrentFolder: a retry reruns loadCurrentFolder with the same caller
 * callback, and errors go through the shared navigation handling before being forwarded.
 */
package com.bradarex.mvvm.browse2;

import com.pelvaro.common.async.callback.ResultCallback;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;

class NavigateUpCallback extends AbstractFolderNavigator.NavigationCallback {

    final AbstractFolderNavigator navigator;
    final ResultCallback callback;

    NavigateUpCallback(AbstractFolderNavigator navigator, AccountModel account, URI uri, ResultCallback callback)
    {
        navigator.super(account, uri);
        this.navigator = navigator;
        this.callback = callback;
    }

    @Override
    public void proceed()
    {
        navigator.loadCurrentFolder(callback);
    }

    @Override
    public void onError(int reason, String status, Exception e)
    {
        // The caller's callback gets the error even when the shared handling found the request
        // stale.
        super.onError(reason, status, e);
        if (callback != null) {
            callback.onError(reason, status, e);
        }
    }
}
