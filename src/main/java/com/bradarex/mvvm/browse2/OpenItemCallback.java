/*
 * Callback for openItem that adds each loaded folder to RecentItems and, on failures shown through
 * the listener, drops the item from the local store, reloads the current folder and posts an error
 * message; a retry reruns openItem.
 */
package com.bradarex.mvvm.browse2;

import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.ViewModels;
import com.bradarex.mvvm.account.ViewButtonMessage;
import com.bradarex.mvvm.itemviewmodel.ItemListing;
import com.bradarex.mvvm.dashboard.RecentItems;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.net.URI;

class OpenItemCallback extends AbstractFolderNavigator.NavigationCallback {

    final AbstractFolderNavigator navigator;
    final ItemListing item;

    @Override
    protected void onLoadFailed(int reason, String status, Exception e) {
        // Removes by the current account's id and the item's source id, not by the account
        // captured with the request.
        ServiceLocator2.getLocalStore().removeItem(ViewModels.getAccountManager().getCurrent().get().getAccountId(), item.getSourceId());
        navigator.reloadCurrentFolder();
        ServiceLocator2.getEventBus().post(new ViewButtonMessage(null, ServiceLocator2.getResources().getString(Resources2.Strings.strDashOpenItemErrorMessage), 0));
    }

    OpenItemCallback(AbstractFolderNavigator navigator, AccountModel account, URI uri, ItemListing item) {
        navigator.super(account, uri);
        this.navigator = navigator;
        this.item = item;
    }

    @Override
    void proceed() {
        navigator.openItem(item);
    }

    @Override
    public void onSuccess(FolderItem l) {
        // RecentItems is updated even when the shared handling dropped a stale result.
        super.onSuccess(l);
        RecentItems.getInstance().addItem(l);
    }

}
