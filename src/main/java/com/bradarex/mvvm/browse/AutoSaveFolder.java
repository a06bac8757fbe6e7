/*
 * Presents a per-account local folder under the app's files directory on top of
 * LocalRootFolderViewModel. Its download, upload, copy, move, sync, note and add-folder toggles
 * all return the inherited disabled observable, and canUpload answers false.
 */
package com.bradarex.mvvm.browse;

import android.app.Application;
import android.content.Context;

import com.pelvaro.binding.observable.Observable;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.services.AppResources;
import com.bradarex.mvvm.services.ServiceLocator2;
import com.bradarex.resources.Resources2;

import java.io.File;

public class AutoSaveFolder extends LocalRootFolderViewModel {

    public AutoSaveFolder(Application app, AccountModel account) {
        // getAutoSaveDir must be static because it runs inside the super(...) argument, before the
        // instance exists; the directory is keyed by account.getId3().
        super(account, getAutoSaveDir(app, account.getId3()));
    }

    public Observable<Boolean> getDownloadEnabled() {
        return disabled;
    }

    @Override
    public String getDisplayName() {
        return ServiceLocator2.getAppResources().getString(Resources2.Strings.worxedit_unsaved_files);
    }

    public Observable<Boolean> getUploadEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> observeCopyEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> observeMoveEnabled() {
        return disabled;
    }

    @Override
    public int getSortIndex() {
        return ServiceLocator2.getAppResources().getSectionIcon(AppResources.NavigationSection.AUTO_SAVE_FOLDER);
    }

    /**
     * Joins filesDir + "/autosave" with uid, so uid "a1" gives <filesDir>/autosave/a1, and creates
     * the directory with any missing parents when it is absent.
     */
    static public File getAutoSaveDir(Context context, String uid) {
        File autosave = new File(context.getFilesDir() + "/autosave", uid);
        if(!autosave.exists()) {
            autosave.mkdirs();
        }
        return autosave;
    }


    @Override
    public Observable<Boolean> getSyncEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> getNoteEnabled() {
        return disabled;
    }

    @Override
    public Observable<Boolean> getAddFolderEnabled() {
        return disabled;
    }

    @Override
    public boolean canUpload() {
        // A plain false that matches the disabled upload observable above.
        return false;
    }

}
