/*
 * Shows the app's local edit folder, a directory named "WorxEdit" under external storage, which
 * createLocalRoot makes when this view model is constructed. It is titled with the local-files
 * string. Rename, move, copy, download and delete report disabled, and it is never selectable.
 */
package com.bradarex.mvvm.browse;

import android.app.Application;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.resources.Resources2;

public class WorxEditFolderViewModel extends LocalRootFolderViewModel {
    public WorxEditFolderViewModel(Application app, AccountModel account){
        // createLocalRoot runs before the superclass constructor and throws a RuntimeException if
        // the folder cannot be created.
        super(account, createLocalRoot(app, account, "WorxEdit"));
    }

    @Override
    public Observable<Boolean> observeRenameEnabled() {
        return disabled;
    }

    @Override
    public String getDisplayName() {
        return ServiceLocator2.getResources().getString(Resources2.Strings.worxedit_local_files);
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
