package com.bradarex.mvvm.browse2;

import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.item.ItemViewModel;
import com.bradarex.mvvm.ay.AccountModel;

import java.net.URI;

/**
 * After the parent folder loads, finds the downloaded item among its children and clicks it
 * through the owner.
 */
class FolderLoadCallback extends AbstractFolderNavigator.NavigationCallback{

    final ItemViewModel item;

    final BrowseViewModel owner;

    FolderLoadCallback(BrowseViewModel owner, AccountModel account, URI folderId, ItemViewModel item) {
        // Qualified superclass constructor call, because NavigationCallback is an inner class of
        // AbstractFolderNavigator and needs an enclosing instance.
        owner.super(account, folderId);
        this.owner = owner;
        this.item = item;
    }

    /**
     * Handle the successful return of folder contents.
     *
     * @param result The {@link FolderItem} that is the
     *               root for the contents returned.
     */
    @Override
    public void onSuccess(FolderItem result) {
        super.onSuccess(result);

        // Stale results are handled by the base class only.
        if (!isStale()) {
            final ItemViewModel[] data = result.getChildrenState().reset().getAll();
            // Folders are not opened again here; other items are looked up in the loaded parent
            if (!(item instanceof FolderItem)) {
                for (int i = 0; i < data.length; i++) {
                    // Ids are compared ignoring case, and the first match wins.
                    if (data[i].getId2().equalsIgnoreCase(item.getId2())) {
                        owner.onItemClicked(data[i]);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Exception e) {
        super.onError(errorCode, errorMessage, e);
    }

    @Override
    void proceed() {
        owner.openDownloadedItem(item);
    }
}
