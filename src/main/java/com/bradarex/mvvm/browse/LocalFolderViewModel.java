/*
 * Presents the device's external storage root as a local folder, shown with the internal-storage
 * string and its section icon. Rename, move, copy, download and delete report disabled, and it is
 * never selectable. Listing, sync state and the other folder behaviour come from
 * LocalRootFolderViewModel.
 */
package com.bradarex.mvvm.browse;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.resources.Resources2;

public class LocalFolderViewModel extends LocalRootFolderViewModel {
    public LocalFolderViewModel(AccountModel account){
        // externalStorage is a static field of the superclass, so it is set before this call, and
        // the superclass constructor throws if it is not a directory.
        super(account, externalStorage);
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return disabled;
    }

    @Override
    public String getDisplayName() {
        return ServiceLocator2.getResources().getString(Resources2.Strings.worxedit_internal_storage);
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getResources().getSectionIcon(AppResources.NavigationSection.INTERNAL_STORAGE);
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return disabled;
    }

    public Observable<Boolean> getDownloadEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> getDeleteEnabled() {
        return disabled;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
