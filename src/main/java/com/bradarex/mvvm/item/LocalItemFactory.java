/*
 * Maps a local File, or a named special location, to the item view model that represents it.
 * create checks the file: a missing path gives null, and directories go three ways: the WorxEdit
 * folder under external storage, external storage itself, or any other folder. Plain files are
 * classed by extension and path. createLocal builds the special folders that are not made from a
 * File argument, and create hands off to it for the two special directories.
 */
package com.bradarex.mvvm.item;

import android.app.Application;

import com.bradarex.core.log.Log2;
import com.bradarex.mobile.shared.util.FileNameUtils;
import com.bradarex.mvvm.ay.AccountModel;
import com.bradarex.mvvm.browse.AutoSaveFolder;
import com.bradarex.mvvm.browse.BookmarksFolder;
import com.bradarex.mvvm.browse.FolderItem;
import com.bradarex.mvvm.browse.LocalFolderViewModel;
import com.bradarex.mvvm.browse.LocalRootFolderViewModel;
import com.bradarex.mvvm.browse.WorxEditFolderViewModel;
import com.bradarex.mvvm.file.AutoSavedFile;
import com.bradarex.mvvm.file.FileViewModel2;
import com.bradarex.mvvm.file.ZipFileViewModel;
import com.bradarex.mvvm.services.ServiceLocator2;

import java.io.File;

/**
 * Factory for local files and folders
 */
public class LocalItemFactory {
    public enum LocalType {
        BOOKMARKS_FOLDER,
        ROOT_LOCAL_FOLDER,
        INTERNAL_STORAGE,
        AUTO_SAVE_FOLDER

    }

    /**
     * Returns null rather than throwing for a missing path, so callers must check the result.
     */
    public static ItemViewModel create(AccountModel ac, File f) {
        if (f.exists() == false) {
            Log2.errorWithThrowable("LocalItemFactory", new Exception("Local file/folder doesn't exist"));
            return null;
        }

        if (f.isDirectory()) {
            // Only a directory named exactly "WorxEdit" (case-sensitive) maps to the root local
            // folder, and only when its parent equals external storage ignoring case. A WorxEdit
            // directory deeper down becomes a plain folder.
            if ("WorxEdit".equals(f.getName()) && LocalRootFolderViewModel.externalStorage.getPath().equalsIgnoreCase(f.getParent())) {
                return LocalItemFactory.createLocal(ac, LocalItemFactory.LocalType.ROOT_LOCAL_FOLDER);
            } else if (LocalRootFolderViewModel.externalStorage.getPath().equalsIgnoreCase(f.getPath())) {
                return LocalItemFactory.createLocal(ac, LocalItemFactory.LocalType.INTERNAL_STORAGE);
            } else {
                return new LocalRootFolderViewModel(ac, f);
            }
        } else if ("zip".equalsIgnoreCase(FileNameUtils.getExtension(f.getName()))) {
            return new ZipFileViewModel(ac, f);
        } else if (f.getPath().contains("/autosave/") && f.getPath().contains(".auto.")) {
            return new AutoSavedFile(ac, f);
        } else {
            return new FileViewModel2(ac, f);
        }
    }

    /**
     * Each call creates a new instance. The two Application-based folders get the application
     * context from the service locator.
     */
    public static FolderItem createLocal(AccountModel ac, LocalType localType) {
        switch (localType) {
            case BOOKMARKS_FOLDER: {
                return new BookmarksFolder(ac);
            }

            case ROOT_LOCAL_FOLDER: {
                return new WorxEditFolderViewModel((Application) ServiceLocator2.getApplicationState().getContext().getApplicationContext(), ac);
            }

            case INTERNAL_STORAGE: {
                return new LocalFolderViewModel(ac);
            }
            case AUTO_SAVE_FOLDER: {
                return new AutoSaveFolder((Application) ServiceLocator2.getApplicationState().getContext().getApplicationContext(), ac);
            }
            default:
                // Throws for any constant that has no case above.
                throw new RuntimeException("Unknown LocalType");
        }
    }
}
